package lib.core.util;

import android.util.Log;

/**
 * Debug log helper that writes through android.util.Log under one tag.
 */
public final class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Both parts go on one line, separated by a space, e.g. "a =>1 b =>2".
     */
    public static void debug(String message, String detail) {
        Log.d(TAG, message + " " + detail);
    }
}
