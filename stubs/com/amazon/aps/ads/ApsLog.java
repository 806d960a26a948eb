package com.amazon.aps.ads;

import android.util.Log;

/** Stand-in for the APS SDK's log (Amazon Publisher Services, an ad SDK, not served). */
public class ApsLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
