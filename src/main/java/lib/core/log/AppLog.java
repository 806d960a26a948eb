package lib.core.log;

import android.util.Log;

/** The app's log, through android.util.Log. */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
