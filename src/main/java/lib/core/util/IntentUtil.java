package lib.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the common outside intents: sharing a text and opening a URL.
 */
public final class IntentUtil {
    private IntentUtil() {
    }

    /**
     * Opens the system chooser titled chooserTitle to send text as plain text. Nothing happens
     * when no app can receive it.
     */
    public static void share(Activity activity, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Opens url (e.g. a Play Store page) in the app that handles it. Nothing happens when none
     * does.
     */
    public static void openUrl(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(e);
        }
    }
}
