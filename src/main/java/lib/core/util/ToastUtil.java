package lib.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from a string resource or a plain text.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    /**
     * A null context (e.g. a detached fragment's activity) shows nothing.
     */
    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
