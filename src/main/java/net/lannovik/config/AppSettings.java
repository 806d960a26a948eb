package net.lannovik.config;

import java.util.Locale;

/** The app's fixed settings: it is an English app. */
public class AppSettings {

    public static Locale getLanguage() {
        return Locale.ENGLISH;
    }
}
