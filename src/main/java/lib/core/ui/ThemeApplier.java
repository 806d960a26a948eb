package lib.core.ui;

import android.content.Context;

/** Applies a theme, given by its style name (such as "AppTheme.Main.blue"), to a context. */
public class ThemeApplier {

    public static void apply(Context context, String themeName) {
        int style = context.getResources().getIdentifier(themeName, "style", context.getPackageName());
        if (style != 0) context.setTheme(style);
    }
}
