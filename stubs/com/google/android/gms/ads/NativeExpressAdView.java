package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' native express ad view (an ad service, not rebuilt here): a load
 * shows a plain labelled box and reports that it loaded; a test's own call to
 * {@link #failNextLoad} makes the next load fail instead. The ad unit comes from the layout's
 * app:adUnitId.
 */
public class NativeExpressAdView extends FrameLayout {
    private static boolean failNextLoad;
    private final String adUnitId;
    private AdListener adListener;
    private final VideoController videoController = new VideoController();

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adUnitId = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "adUnitId");
    }

    /** Makes the next load of any ad view fail (for tests). */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setVideoOptions(VideoOptions options) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Drops the listener, so a load still pending reports to nobody. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd(AdRequest request) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                if (adListener != null) adListener.onAdFailedToLoad(3);
                return;
            }
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setBackgroundColor(Color.parseColor("#FFE082"));
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
