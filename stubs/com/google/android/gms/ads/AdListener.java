package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in: hears an ad's load and failure. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
