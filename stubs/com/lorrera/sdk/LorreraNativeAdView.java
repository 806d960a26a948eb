package com.lorrera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.sdk.callback.iBannerCallback;

import ads.StandInAds;

/**
 * Stand-in for the Lorrera SDK's native ad view (an ad SDK, not served here): a load answers on
 * the main thread, filling the app's layout in the container with a plain labelled box naming the
 * unit in its media container (a click on it is reported), or fails when a test asks
 * (StandInAds.failNextLoad).
 */
public class LorreraNativeAdView {
    private final Context context;
    private final ViewGroup container;
    private final int layoutRes;
    private final int mediaContainerId;
    private String unitId;
    private iBannerCallback listener;

    public LorreraNativeAdView(Context context, String unitId, ViewGroup container, int layoutRes,
                               int mediaContainerId, int adImageId, int logoId, int titleId, int descId,
                               int buttonId, int infoLayoutId, int infoImageId) {
        this.context = context;
        this.unitId = unitId;
        this.container = container;
        this.layoutRes = layoutRes;
        this.mediaContainerId = mediaContainerId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(iBannerCallback listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String failure = StandInAds.takeFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                listener.onLoadedAdInfo(false, failure);
                return;
            }
            View ad = LayoutInflater.from(context).inflate(layoutRes, container, false);
            View box = StandInAds.box(context, "Ad · native " + unitId);
            box.setOnClickListener(v -> listener.onAdClicked());
            ((ViewGroup) ad.findViewById(mediaContainerId)).addView(box, new ViewGroup.LayoutParams(-1, -1));
            container.removeAllViews();
            container.addView(ad);
            listener.onLoadedAdInfo(true, null);
        });
    }
}
