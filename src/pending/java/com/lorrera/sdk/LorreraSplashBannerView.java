/*
 * A full-screen splash ad view that loads one ad per loadAd call. The call checks the network,
 * tears down any previous ad, inflates the layout, arms a timeout and requests a sort list. On
 * code "01" it saves the session fields and passes the response data to MediationManager, whose
 * callback posts the chosen adapter to the main looper. initAdData picks video or banner from the
 * first advert entry. addView lets one success path through, and showOnView attaches this view,
 * shows the image or plays the video, fires the impression tracker and fades in before notifying
 * the listener. The flags sendSuccessCallback, sendFailCallback and isTimedOut are shared by all
 * these paths and are reset at the start of each load.
 */
package com.lorrera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrera.adapters.AdapterObject;
import com.lorrera.adapters.JsonAdapter;
import com.lorrera.adapters.VideoAdapter;
import com.lorrera.imgmodule.ImageModule;
import com.lorrera.imgmodule.RequestBuilder;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationManager;
import com.lorrera.manager.Utils;
import com.lorrera.manager.iMobonMediationCallback;
import com.lorrera.sdk.api.MWRequestCustomURL;
import com.lorrera.sdk.api.MWRequestSortList;
import com.lorrera.sdk.api.callbacks.LorreRaApiCallback;
import com.lorrera.sdk.api.common.MWCommonRequestInterface;
import com.lorrera.sdk.models.LorreraAdCategoryModel;
import com.lorrera.sdk.models.splash.MWSplashAdResponse;
import com.lorrera.sdk.utils.MainThreadHandler;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements MWCommonRequestInterface, which supplies the sendDspImpression,
 * sendPassBackImpression and sendSortListImpression reports used during a load.
 */
public class LorreraSplashBannerView extends FrameLayout implements MWCommonRequestInterface {

    /**
     * Receives the outcome of a load. The success callback fires only after the fade-in animation
     * ends. The failure callback carries a short reason, such as "timeOut", "No fill" or a server
     * or exception message.
     */
    public interface OnSplashAdListener {
        void onSplashAdDidReceived();

        void onSplashAdFailToReceived(String message);
    }

    private final Context mContext;
    private ViewGroup layoutContainer;
    private FrameLayout root;
    private ImageView ivTopAdImage, ivBottomAdImage;
    private FrameLayout videoContainer;
    private OnSplashAdListener splashAdListener;
    private AdapterObject mAdapter;
    private LorreraAdCategoryModel lorreraAdCategoryModel;
    private MediationManager mediationManager;
    /**
     * Set once the ad has been handed to showOnView. The timeout and addView check it, so a second
     * ready signal or a late timeout does nothing.
     */
    private boolean sendSuccessCallback;
    /**
     * Set by failLoad and by the timeout so that the listener hears of failure at most once per
     * load.
     */
    private boolean sendFailCallback;
    /**
     * Set only by the timeout runnable. Every async callback checks it and gives up once the load
     * has expired. It is volatile, so a read on any thread sees the latest write.
     */
    private volatile boolean isTimedOut = false;

    /**
     * Seconds before a load is treated as failed; loadAd turns this into milliseconds.
     */
    private int timeOutSec = 5;
    private String mUnitId;
    private String mAdType = "";
    private String mSessionId;
    private String advrtsPrdtCode = "";
    private String exlItlMemo = "";
    private String isParallel = "";
    private String adBname = "";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used by both the fade-in in showOnView and the fade-out in dismiss.
     */
    private long fadeDurationMs = 500L;
    /**
     * Bridges mediation events back into this view. Request and failure events become impression
     * reports, and a chosen adapter is posted to mainHandler so that all view work runs on the
     * main looper.
     */
    private final iMobonMediationCallback mediationCallback = new iMobonMediationCallback() {
        @Override
        public void onAdRequest(String a_name, String pType) {
            sendDspImpression(mContext, mSessionId, mUnitId, advrtsPrdtCode, a_name, pType);
        }

        @Override
        public void onAdFailedAdapterName(String a_name, String memo) {
            sendPassBackImpression(mContext, mSessionId, mUnitId, advrtsPrdtCode, a_name, memo);
        }

        @Override
        public void onAdAdapter(AdapterObject adapter) {
            mainHandler.post(() -> onAdapterReady(adapter));
        }

        // Runs on the main looper. A timed-out load ignores the adapter, a null adapter fails the
        // load, and anything else is classified by initAdData.
        private void onAdapterReady(AdapterObject adapter) {
            if (isTimedOut) return;
            if (adapter == null) {
                failLoad("adapter is null");
                return;
            }
            initAdData(adapter);
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onLoadedAdData(String data, AdapterObject adapter) {
        }

        @Override
        public void onAdFailedToLoad(AdapterObject adapter, String data) {
            // A failed adapter is destroyed at once; the load keeps waiting for onAdAdapter or the
            // timeout.
            if (adapter != null) adapter.destroy();
        }

        @Override
        public void onAdFailedToOpen() {

        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdCancel() {

        }

        @Override
        public void onAdComplete() {

        }

        @Override
        public void onAppFinish() {

        }

        @Override
        public void onAdSkip() {

        }

        @Override
        public void onAdDisplayed() {

        }
    };

    /**
     * Nothing is inflated here; the child views stay null until loadAd calls init.
     */
    public LorreraSplashBannerView(@Nonnull Context context, @Nonnull ViewGroup layoutContainer, String mUnitId) {
        super(context);
        this.mContext = context;
        this.layoutContainer = layoutContainer;
        this.mUnitId = mUnitId;
    }

    /**
     * Clears and re-inflates the layout on every load, so no views from an earlier ad survive. The
     * view stays INVISIBLE until showOnView fades it in.
     */
    private void init(Context context) {
        removeAllViews();
        int layoutId = R.layout.layout_splash_ad_fullscreen;

        LayoutInflater.from(context).inflate(layoutId, this, true);
        root = findViewById(R.id.root);
        ivTopAdImage = findViewById(R.id.ivTopAdImage);
        ivBottomAdImage = findViewById(R.id.ivBottomAdImage);
        videoContainer = findViewById(R.id.videoContainer);

        FrameLayout.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Forces the caller's container to fill its parent, because this view is later added to it
        // with MATCH_PARENT.
        layoutContainer.setLayoutParams(adContainerLayoutParams);
        setVisibility(INVISIBLE);
    }

    /**
     * Only JsonAdapter with a non-empty advert list is accepted, and only the first entry's type
     * counts. For "video", a VideoAdapter is built and the view is shown once the VAST video
     * reports ready. For "banner", the JSON adapter is shown directly. Any other type, or any
     * other adapter class, ends in failLoad.
     */
    private void initAdData(AdapterObject adapter) {
        if (adapter instanceof JsonAdapter) {
            JsonAdapter jsonAd = (JsonAdapter) adapter;
            // Passed on to VideoAdapter as a string, for example "true" or "false".
            String linkUsePraralYN = String.valueOf(jsonAd.useParallel);
            if (jsonAd.getSplashData() == null || jsonAd.getSplashData().getAdvertInfo() == null || jsonAd.getSplashData().getAdvertInfo().isEmpty()) {
                failLoad("No fill");
                return;
            }
            MWSplashAdResponse.MWAdvertData advertData = jsonAd.getSplashData();
            if (advertData.getAdvertInfo().get(0).getAdType().equals("video")) {
                VideoAdapter videoAdapter = new VideoAdapter(mContext, jsonAd.getName(), jsonAd.getUnitId(), exlItlMemo, mAdType, jsonAd.getAdData(), false, mUnitId, linkUsePraralYN, adBname);
                videoAdapter.setSplashData(advertData);
                // Readiness arrives later through this callback. The timeout may have fired in
                // between, so isTimedOut is checked before showing.
                videoAdapter.initVastVideo(jsonAd.getSplashData().getAdvertInfo().get(0).getAd(), (isReady) -> {
                    if (!isReady) {
                        failLoad("NOT TO READY VIDEO");
                        return;
                    }
                    if (isTimedOut) {
                        return;
                    }
                    addView(layoutContainer);

                });
                mAdapter = videoAdapter;
                return;
            }
            if (advertData.getAdvertInfo().get(0).getAdType().equals("banner")) {
                mAdapter = jsonAd;
                addView(layoutContainer);
                return;
            }
        }
        failLoad("not supported Ad format");
    }

    /**
     * Reads the first element of data.data in the adapter's raw JSON. A non-empty "videoAd" URL
     * wins over a non-empty "custom10" VAST payload. When neither is present, or for non-JSON
     * adapters, the adapter is kept unchanged. Any parse error, including a missing "data" object,
     * returns false.
     */
    private boolean checkJsonAd(AdapterObject adapter) {
        try {
            if (adapter instanceof JsonAdapter) {
                String linkUsePraralYN = String.valueOf(((JsonAdapter) adapter).useParallel);
                JSONObject responseAd = new JSONObject(adapter.getAdData().jsonData);
                JSONObject data = responseAd.optJSONObject("data");
                JSONArray res = data.optJSONArray("data");
                if (res != null) {
                    if (res.length() > 0) {
                        String videoUrl = res.getJSONObject(0).optString("videoAd");
                        String adVast = res.getJSONObject(0).optString("custom10");
                        if (!videoUrl.isEmpty() || !adVast.isEmpty()) {
                            VideoAdapter videoAdapter = new VideoAdapter(mContext, adapter.getName(), adapter.getUnitId(), exlItlMemo, mAdType, adapter.getAdData(), false, mUnitId, linkUsePraralYN, adBname);
                            if (!videoUrl.isEmpty()) {
                                videoAdapter.initVideoAd(videoUrl, res.getJSONObject(0).optString("pUrl"), null);
                            } else {
                                videoAdapter.initVastVideo(adVast, null);
                            }
                            mAdapter = videoAdapter;
                            return true;
                        }
                    }
                }
            }
            mAdapter = adapter;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Overloads ViewGroup.addView, and calls with a ViewGroup argument resolve here, so this does
     * not add a child. It lets the first ready signal of a load through to showOnView and drops
     * later ones or any that arrive after the timeout.
     */
    private void addView(ViewGroup containerView) {
        if (sendSuccessCallback || isTimedOut) {
            return;
        }
        sendSuccessCallback = true;
        showOnView(containerView);
    }

    /**
     * Must run before loadAd arms the new timeout, because removeCallbacksAndMessages(null) would
     * otherwise cancel it. The null checks cover the first load, when init has not yet created the
     * child views.
     */
    private void cleanupPreviousAd() {
        mainHandler.removeCallbacksAndMessages(null);
        animate().cancel();
        if (mAdapter != null) {
            try {
                mAdapter.onPause();
                mAdapter.destroy();
            } catch (Exception ignored) {
            }
            mAdapter = null;
        }
        if (ivTopAdImage != null) {
            ivTopAdImage.setImageDrawable(null);
            ivTopAdImage.setVisibility(GONE);
        }
        if (ivBottomAdImage != null) {
            ivBottomAdImage.setImageDrawable(null);
            ivBottomAdImage.setVisibility(GONE);
        }
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer.setVisibility(GONE);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Resets the alpha that a half-finished fade may have left, so the next fade-in starts
        // from a known state.
        setAlpha(1f);
        setVisibility(INVISIBLE);
    }

    /**
     * Alternative route from an adapter to the screen through checkJsonAd. A VideoAdapter waits
     * for its video listener, and any other adapter is shown at once.
     */
    private void prepareAndShow(AdapterObject adapter) {
        if (!checkJsonAd(adapter)) {
            failLoad("No fill");
            return;
        }
        if (mAdapter instanceof VideoAdapter) {
            ((VideoAdapter) mAdapter).setOnVideoListener((isReady) -> {
                if (!isReady) {
                    failLoad("No fill");
                    return;
                }
                if (isTimedOut) {
                    return;
                }
                addView(layoutContainer);
            });
        } else {
            addView(layoutContainer);
        }
    }

    /**
     * Detaches this view from any earlier parent before adding it to the container. A banner image
     * loads center-cropped into the bottom image view; a video adapter's view goes into
     * videoContainer and starts playing. Each type then requests the first advert's impression
     * tracker.
     */
    private void showOnView(ViewGroup containerView) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        containerView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        try {
            if (mAdapter instanceof JsonAdapter) {
                if (mAdapter.getSplashData() != null) {
                    MWSplashAdResponse.MWAdvertData advertData = mAdapter.getSplashData();
                    ((RequestBuilder) ImageModule.with(mContext)
                            .load(advertData.getAdvertInfo().get(0).getAd())
                            .centerCrop())
                            .into(ivBottomAdImage);
                    MWRequestCustomURL.requestWith(getContext(), advertData.getAdvertInfo().get(0).getAdImpTracker(), "Impression Trackers");
                }
            } else if (mAdapter instanceof VideoAdapter) {

                VideoAdapter videoAdapter = (VideoAdapter) mAdapter;
                View adVideoView = (View) videoAdapter.getAdView();
                if (videoContainer == null || adVideoView == null) {
                    failLoad("No fill");
                    return;
                }
                // For video, the impression tracker has its own try, so a tracker failure only
                // prints a stack trace and does not abort the fade-in.
                videoAdapter.playVideo();
                videoContainer.addView(adVideoView);
                videoContainer.setVisibility(VISIBLE);
                if (videoAdapter.getSplashData() != null) {
                    try {
                        MWRequestCustomURL.requestWith(getContext(), videoAdapter.getSplashData().getAdvertInfo().get(0).getAdImpTracker(), "Impression Trackers");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                failLoad("No fill");
                return;
            }

        } catch (Exception e) {
            failLoad(e.getLocalizedMessage());
            return;
        }
        // Removes the pending timeout runnable; sendSuccessCallback is already true, so it would
        // have done nothing anyway.
        mainHandler.removeCallbacksAndMessages(null);
        containerView.bringToFront();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().cancel();
        // Fades from alpha 0 to 1 over fadeDurationMs; with the default 500, the listener is
        // notified half a second after showing.
        animate()
                .alpha(1f)
                .setDuration(fadeDurationMs)
                .withEndAction(() -> {
                    if (splashAdListener != null) {
                        splashAdListener.onSplashAdDidReceived();
                    }
                })
                .start();
    }

    /**
     * Always logs the reason. With no listener set, nothing is recorded, so a listener added later
     * can still be told of a failure. Otherwise the callback fires once, and queued handler work
     * such as the timeout is dropped.
     */
    private void failLoad(String message) {
        LogPrint.d("SplashAdView failLoad: " + message);
        if (splashAdListener == null || sendFailCallback) return;
        sendFailCallback = true;
        mainHandler.removeCallbacksAndMessages(null);
        splashAdListener.onSplashAdFailToReceived(message);
    }

    public LorreraSplashBannerView setAdListener(@Nonnull OnSplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
        return this;
    }

    public LorreraSplashBannerView setFadeDuration(long millis) {
        this.fadeDurationMs = millis;
        return this;
    }

    /**
     * Teardown is posted through MainThreadHandler rather than run inline. It releases the
     * adapter, stops the handler and animation, detaches this view and clears its children; any
     * exception is only logged.
     */
    public void destroyAd() {
        MainThreadHandler.post(() -> {
            try {
                if (mAdapter != null) {
                    mAdapter.onPause();
                    mAdapter.destroy();
                    mAdapter = null;
                }
                mainHandler.removeCallbacksAndMessages(null);
                animate().cancel();
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
                this.removeAllViews();
            } catch (Exception e) {
                LogPrint.d("DestroyAd() Error : " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Fades out over fadeDurationMs and then detaches from the parent captured at call time.
     * Restoring alpha to 1 keeps the view usable for a later load.
     */
    public void dismiss() {
        mainHandler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        animate().cancel();
        animate()
                .alpha(0f)
                .setDuration(fadeDurationMs)
                .withEndAction(() -> {
                    parent.removeView(this);
                    setAlpha(1f);
                })
                .start();
    }

    /**
     * Read when loadAd arms the timeout, so a change applies to the next load.
     */
    public LorreraSplashBannerView setTimeOutSec(int timeOutSec) {
        this.timeOutSec = timeOutSec;
        return this;
    }

    public LorreraSplashBannerView setUnitId(String unitId) {
        this.mUnitId = unitId;
        return this;
    }

    /**
     * Without a network connection it fails before touching any state, so an ad already showing is
     * left as it is.
     */
    public void loadAd() {
        if (!Utils.isConnectNetwork(mContext)) {
            failLoad("noConnectNetwork");
            return;
        }
        cleanupPreviousAd();
        this.init(mContext);
        this.mSessionId = "";
        this.sendSuccessCallback = false;
        this.sendFailCallback = false;
        this.isTimedOut = false;
        // Fires after timeOutSec * 1000L milliseconds; the default 5 gives 5000. The long literal
        // keeps the product from int overflow. The runnable does nothing if the load has already
        // succeeded or failed.
        mainHandler.postDelayed(() -> {
            if (!sendSuccessCallback && !sendFailCallback) {
                LogPrint.d("Ad load timeout: " + timeOutSec + "s");
                isTimedOut = true;
                sendFailCallback = true;
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdFailToReceived("timeOut");
                }
            }
        }, timeOutSec * 1000L);
        new MWRequestSortList(mContext, mUnitId).execute(new LorreRaApiCallback() {
            @Override
            public void onSuccess(String data) {
                if (isTimedOut) return;
                try {
                    JSONObject reader = new JSONObject(data);
                    String code = reader.optString("code");
                    // Only code "01" counts as success; any other code fails the load with the
                    // server's "message".
                    if (TextUtils.equals(code, "01")) {
                        mSessionId = reader.optString("sessionId");
                        JSONObject jsonData = reader.getJSONObject("data");
                        advrtsPrdtCode = jsonData.optString("advrtsPrdtCode");
                        exlItlMemo = jsonData.optString("exlItlMemo");
                        adBname = jsonData.optString("adBname");
                        isParallel = Utils.checkParallelYn(jsonData.optString("sortListParallelYn"));
                        sendSortListImpression(mContext, mUnitId, advrtsPrdtCode, mSessionId);
                        // Checked again after the impression report so that mediation is not
                        // started for a load that expired meanwhile.
                        if (isTimedOut) return;
                        mediationManager = new MediationManager(mContext, jsonData, "SPLASH_AD", lorreraAdCategoryModel);
                        mediationManager.LoadMediation(mediationCallback);
                    } else {
                        failLoad(reader.optString("message"));
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and a missing "data" object; after a timeout the error
                    // is swallowed, because the listener already heard "timeOut".
                    if (!isTimedOut) failLoad(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (!isTimedOut) failLoad(e.getLocalizedMessage());
            }
        });
    }

}
