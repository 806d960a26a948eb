package lib.core.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Applies the app's locale to an activity before its views are inflated.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /**
     * Same as LocaleUtil.setLocale: views inflated earlier keep their texts, and a null activity
     * or locale does nothing.
     */
    public static void apply(Activity activity, Locale locale) {
        LocaleUtil.setLocale(activity, locale);
    }
}
