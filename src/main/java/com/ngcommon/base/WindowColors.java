package com.ngcommon.base;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system bars of an activity's window.
 */
public final class WindowColors {
    private WindowColors() {
    }

    /**
     * Gives the status bar the ARGB color, e.g. Color.parseColor("#808080"). Call it after
     * super.onCreate, once the window exists. A null activity does nothing.
     */
    public static void apply(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
