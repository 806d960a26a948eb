package lib.core.util;

import android.util.Log;

/**
 * Static app log that writes through android.util.Log under one tag.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /**
     * A null message is logged as "null"; Log itself throws on a null message.
     */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Logs the throwable's message with its stack trace.
     */
    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable == null ? null : throwable.getMessage()), throwable);
    }

    /**
     * Throwables keep their stack trace; any other object is logged through String.valueOf.
     */
    public static void log(Object object) {
        if (object instanceof Throwable) {
            log((Throwable) object);
        } else {
            log(String.valueOf(object));
        }
    }

    public static void log(String message, String detail) {
        log(message + " " + detail);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
