package alib.wordcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Font sizes from the settings, and the small press feedback of the card's buttons. */
public class FontUtils {

    /** Sets the text size (sp) kept under key, or the default size string defResId when none is kept. */
    public static void applyFontSize(Context context, TextView textView, SharedPreferences prefs, String key, int defResId) {
        String size = prefs.getString(key, context.getString(defResId));
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(size));
        } catch (NumberFormatException e) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(context.getString(defResId)));
        }
    }

    /** Shrinks the button a little and lets it spring back. */
    public static void animateButton(Activity activity, View button) {
        playFeedback(activity, button);
    }

    public static void playFeedback(Context context, View view) {
        view.animate().cancel();
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
