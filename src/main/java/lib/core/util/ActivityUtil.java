package lib.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Activity helper that copies a text to the clipboard and confirms it with a toast.
 */
public final class ActivityUtil {
    private ActivityUtil() {
    }

    /**
     * Puts text on the clipboard as plain text, then shows message in a short toast.
     */
    public static void copyToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
