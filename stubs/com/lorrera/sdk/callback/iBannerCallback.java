package com.lorrera.sdk.callback;

/**
 * Stand-in for the Lorrera SDK's ad callback (an ad SDK, not served here): the load's result and
 * the ad's clicks.
 */
public interface iBannerCallback {
    void onAdClicked();

    void onLoadedAdInfo(boolean isLoaded, String message);
}
