package com.amazon.aps.shared;

import android.util.Log;

import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;

/**
 * Stand-in for the APS SDK's analytics (Amazon Publisher Services, an ad SDK, not served): it
 * logs the events it is given and sends nothing.
 */
public class APSAnalytics {

    public static void logEvent(APSEventSeverity severity, APSEventType type, String message, Exception e) {
        Log.w("APSAnalytics", severity + " " + type + ": " + message, e);
    }
}
