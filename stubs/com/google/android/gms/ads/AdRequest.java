package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in: a request for an ad. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
