package lib.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from string resources.
 */
public final class ToastUtils {
    private ToastUtils() {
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
}
