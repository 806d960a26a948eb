package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Part of the App Indexing stand-in (Google Play services, not served): it logs the actions and indexes nothing. */
public class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action.title);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action.title);
        }
    }
}
