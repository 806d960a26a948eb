package net.lannovik.entw;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Singleton bean over the app's default preferences, as AndroidAnnotations makes it for an
 * {@code @EBean(scope = Singleton)}.
 */
public class PrefsManager_ {
    private static PrefsManager_ instance_;
    private final SharedPreferences preferences;

    private PrefsManager_(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PrefsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PrefsManager_(context.getApplicationContext());
        }
        return instance_;
    }

    /** The theme chosen in the settings ({@code setting_main_theme}). */
    public String themeSetting() {
        return preferences.getString("setting_main_theme", "AppTheme.Main.blue");
    }

    /** The key of this install's user data, made on the first launch. */
    public String userKey() {
        String key = preferences.getString("user_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("user_key", key).apply();
        }
        return key;
    }
}
