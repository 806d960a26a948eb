package lib.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for plain messages (short) and warnings (long, so a refusal is not missed).
 */
public final class Toaster {
    private Toaster() {
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * A null context (e.g. a detached fragment's activity) shows nothing.
     */
    private static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, duration).show();
    }
}
