package net.lannovik.config;

import android.content.Context;

import java.util.Locale;

import alib.wordcommon.theme.ThemeManager;

/** The app's fixed settings: it is an English app. */
public class AppSettings {

    public static Locale getLanguage() {
        return Locale.ENGLISH;
    }

    /** The status bar of the list screens takes the theme's main colour ("#rrggbb"). */
    public static String getStatusBarColor(Context context) {
        return ThemeManager.getNavigationColor(context);
    }

    public static String getDefaultTheme() {
        return ThemeManager.DEFAULT_THEME;
    }
}
