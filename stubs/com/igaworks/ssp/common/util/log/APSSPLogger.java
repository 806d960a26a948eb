package com.igaworks.ssp.common.util.log;

import android.util.Log;

/** Stand-in for the AdPopcorn SSP SDK's logger (IGAWorks, an ad SDK, not served): it logs to logcat. */
public class APSSPLogger {
    private static final String TAG = "APSSP";

    public static void i(String placementId, Thread thread, String message) {
        Log.i(TAG, "[" + placementId + "][" + thread.getName() + "] " + message);
    }

    public static void i(Thread thread, String message) {
        Log.i(TAG, "[" + thread.getName() + "] " + message);
    }

    public static void exception(Thread thread, Throwable throwable) {
        Log.w(TAG, "[" + thread.getName() + "]", throwable);
    }
}
