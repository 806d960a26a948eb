package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play services' API client (not served here): it connects to nothing and
 * logs what it is asked.
 */
public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        connected = true;
        Log.d("GoogleApiClient", "connect");
    }

    public void disconnect() {
        connected = false;
        Log.d("GoogleApiClient", "disconnect");
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
