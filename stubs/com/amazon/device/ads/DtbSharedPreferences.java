package com.amazon.device.ads;

import android.content.Context;
import android.content.SharedPreferences;

import lib.page.core.BaseApplication2;

/**
 * Stand-in for the APS SDK's preferences (Amazon Publisher Services, an ad SDK, not served): it
 * reads the SDK's settings from the app's preferences file {@code aps_sdk}.
 */
public class DtbSharedPreferences {
    private static final DtbSharedPreferences INSTANCE = new DtbSharedPreferences();

    public static DtbSharedPreferences getInstance() {
        return INSTANCE;
    }

    /** The event-metric config, as JSON text; null when none is stored. */
    public String getEventMetricConfig() {
        SharedPreferences prefs = BaseApplication2.getAppContext()
                .getSharedPreferences("aps_sdk", Context.MODE_PRIVATE);
        return prefs.getString("event_metric_config", null);
    }
}
