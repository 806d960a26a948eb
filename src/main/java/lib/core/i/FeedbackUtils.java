package lib.core.i;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/** Feedback for a wrong answer: the code is how long the device vibrates, in milliseconds. */
public class FeedbackUtils {

    public static void play(Activity activity, int code) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(code);
        }
    }
}
