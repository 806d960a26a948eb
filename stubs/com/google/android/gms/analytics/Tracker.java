package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Part of the Google Analytics stand-in: a tracker that logs the hits it is sent and sends nothing. */
public class Tracker {

    public void send(Map<String, String> params) {
        Log.d("Tracker", String.valueOf(params));
    }
}
