package lib.core.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity's window.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /**
     * color is an ARGB int, e.g. Color.parseColor("#1e88e5"). A null activity does nothing.
     */
    public static void setColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The bar colour is only drawn while the window draws the system bar backgrounds and the
        // status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
