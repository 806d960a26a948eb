package lib.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.core.app.BaseApplication;

/**
 * Static reads and writes of the app's default shared preferences. Writes are applied
 * asynchronously; reads right after them already see the new value.
 */
public final class PrefUtil {
    private PrefUtil() {
    }

    /** The default shared preferences of the running application. */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    /**
     * defValue is returned when the key is absent; a null defValue then gives false.
     */
    public static boolean getBoolean(String key, Boolean defValue) {
        return getPreferences().getBoolean(key, defValue != null && defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
