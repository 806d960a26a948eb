package lib.core.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's locale to an activity before its views are inflated.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /**
     * Also makes the locale the JVM default. Views inflated earlier keep their texts. A null
     * activity or locale does nothing.
     */
    public static void apply(Activity activity, Locale locale) {
        if (activity == null || locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
