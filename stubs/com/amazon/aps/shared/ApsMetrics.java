package com.amazon.aps.shared;

import android.util.Log;

/**
 * Stand-in for the APS SDK's metrics (Amazon Publisher Services, an ad SDK, not served): it logs
 * the custom events it is given and sends nothing.
 */
public class ApsMetrics {

    public static void customEvent(String name, String value, Object extra) {
        Log.d("ApsMetrics", name + "=" + value);
    }
}
