package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Part of the Fast Android Networking stand-in: one GET request, run on its own thread. */
public class ANRequest {
    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    /** Fetches the address and hands its body (or the error) to the listener on the main thread. */
    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    String response = body.toString(StandardCharsets.UTF_8.name());
                    main.post(() -> listener.onResponse(response));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            // The priority is ignored here and each request starts its own thread at once, unlike
            // Fast Android Networking, which orders queued requests by their priority.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url);
        }
    }
}
