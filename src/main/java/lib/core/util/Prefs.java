package lib.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.core.app.BaseApplication;

/**
 * Static access to the app's default shared preferences, for code that has no Context at hand.
 */
public final class Prefs {
    private Prefs() {
    }

    /**
     * The default shared preferences of the running application (the same file that
     * PreferenceManager.getDefaultSharedPreferences(context) gives).
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }
}
