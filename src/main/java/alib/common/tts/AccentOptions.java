package alib.common.tts;

import android.content.Context;
import android.util.Pair;

/** The theme that the accent chooser is drawn in: its name and its style. */
public class AccentOptions {

    /** The current theme, or the default one when the current has no style. */
    public static Pair<String, Integer> create(Context context, String currentTheme, String defaultTheme) {
        int style = context.getResources().getIdentifier(currentTheme, "style", context.getPackageName());
        if (style == 0) {
            currentTheme = defaultTheme;
            style = context.getResources().getIdentifier(defaultTheme, "style", context.getPackageName());
        }
        return new Pair<>(currentTheme, style);
    }
}
