package lib.core.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale that an activity's resources resolve strings with.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    /**
     * Also makes the locale the JVM default. Call it before inflating, since views that are
     * already inflated keep their texts. A null activity or locale does nothing.
     */
    public static void setLocale(Activity activity, Locale locale) {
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
