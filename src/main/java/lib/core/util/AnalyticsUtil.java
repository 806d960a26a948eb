/*
 * Builds an analytics hit as a map of event parameters and sends it through a tracker. The
 * resource overload resolves both strings first and uses the application's own tracker.
 */
package lib.core.util;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import lib.core.app.BaseApplication;

/** Sends analytics events (category, action, label) to the app's tracker. */
public class AnalyticsUtil {

    public static void sendEvent(Application application, int categoryRes, int actionRes) {
        // Any other Application type sends nothing, since only BaseApplication supplies a tracker.
        if (application instanceof BaseApplication) {
            sendEvent(((BaseApplication) application).getTracker(), application.getString(categoryRes),
                    application.getString(actionRes), null);
        }
    }

    public static void sendEvent(Tracker tracker, String category, String action, String label) {
        Map<String, String> event = new HashMap<>();
        event.put("&t", "event");
        event.put("&ec", category);
        event.put("&ea", action);
        // A null label is left out of the hit.
        if (label != null) event.put("&el", label);
        tracker.send(event);
    }
}
