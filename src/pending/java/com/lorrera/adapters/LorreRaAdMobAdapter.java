/*
 * Bridges the Google Mobile Ads SDK to a mediation layer. The constructor starts SDK
 * initialization, and load() either holds a request until initialization completes or dispatches
 * on the ad type string to native, interstitial, rewarded or banner loading. Every load outcome
 * goes through notifyLoaded or notifyFailed, which forward to the MediationAdListener given to
 * setAdListener; notifyLoaded also reports through CommonUtils. Interstitial and rewarded ads are
 * held in fields until show() displays them, while banner and native ads go into views: the banner
 * through getAdView, the native ad into the container described by mAdViewItem.
 */
package com.lorrera.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorrera.imgmodule.ImageModule;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.manager.nativeadview.NativeAdViewItem;
import com.lorrera.sdk.CommonUtils;

import java.util.Map;

import lib.page.core.F31;
import lib.page.core.G31;
import lib.page.core.I31;

public class LorreRaAdMobAdapter extends AdapterObject {

    /**
     * Set only in onInitialized; while it is false, load() records the request instead of loading.
     */
    private boolean isInitialized = false;
    private final Context mContext;
    private final String mUnitId;
    private final String mScriptNo;
    private InterstitialAd mInterstitial = null;
    private NativeAd mNativeAd;
    /**
     * Works with loadAdType to mark a request made before initialization, so that loadPendingAd
     * can replay it.
     */
    private boolean needLoadAd = false;
    private String loadAdType = "";
    private MediationAdListener mediationAdListener;
    /**
     * Must be assigned before a native load, because it supplies the layout resource, the child
     * view IDs and the container view that receives the ad.
     */
    public NativeAdViewItem mAdViewItem;


    /**
     * 생성자
     *
     * @param context
     * @param name    어댑터 이름
     * @param uid     입력한 유닛ID
     * @param adType  입력한 광고유형
     */
    public LorreRaAdMobAdapter(Context context, String name, String uid, String adType, boolean allowFill, String scriptNo) {
        super(name, uid, adType, null, allowFill);
        mContext = context;
        mUnitId = uid;
        mScriptNo = scriptNo;

        // The type string becomes a numeric code through mapAdType, e.g. "BANNER_300x250" becomes
        // 202.
        mAdType = mapAdType(adType);
        // Starting initialization here means a load() call made right after construction is queued
        // rather than sent to an SDK that is not ready.
        if (!isInitialized) {
            MobileAds.initialize(context, new I31(this));
        } else {
            loadPendingAd();
        }
    }

    /**
     * Marks the SDK ready, logs each mediation adapter's status, then replays any load that
     * arrived before this point.
     */
    private void onInitialized(InitializationStatus initializationStatus) {
        isInitialized = true;
        logAdapterStatus(initializationStatus);
        loadPendingAd();
    }

    /**
     * Logs one line per entry in the initialization status map, with the adapter class name,
     * description and latency in milliseconds, at error level.
     */
    public void logAdapterStatus(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
            String adapterClass = entry.getKey();
            AdapterStatus status = entry.getValue();
            LogPrint.e(String.format("Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status.getDescription(), status.getLatency()));
        }
    }

    /**
     * Only the latest request survives, because loadAdType is overwritten on each call. If
     * load("NATIVE_AD") and then load("REWARD_VIDEO") both arrive before initialization, only the
     * rewarded ad is loaded here.
     */
    private void loadPendingAd() {
        if (needLoadAd) {
            load(loadAdType);
        }
    }

    @Override
    public boolean canUseNativeAdView() {
        return true;
    }

    /** 네이티브광고 */
    @Override
    public void loadNativeAd() {
        // The AdLoader is built and started on a new background thread. The result arrives through
        // the native-ad handler or the AdListener failure callback, not as a return value.
        new Thread(() -> {
            AdLoader adLoader = new AdLoader.Builder(mContext, mUnitId)
                    .forNativeAd(new G31(this))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            // Handle the failure.
                            LogPrint.d("[LorreRaAdmobAdapter] ad failed error code : " + errorCode.getCode() );
                            // The mediation listener receives a message carrying the SDK error
                            // text; the numeric code goes only to the debug log.
                            notifyFailed("광고를 불러오는데 실패하였습니다 - 구글 SDK 에러 " + errorCode.getMessage());
                        }
                    })
                    .withNativeAdOptions(buildNativeAdOptions())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }).start();
    }

    /**
     * Builds a view for a loaded native ad and installs it in mAdViewItem's container. Without a
     * configured view item, the ad is destroyed at once and reported as failed.
     */
    private void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        if (mAdViewItem == null) {
            nativeAd.destroy();
            notifyFailed("광고를 불러오는데 실패하였습니다 - 광고뷰가 설정되지 않았습니다.");
            return;
        }

        try {
            // The layout is inflated with no parent. Any looked-up child view is null if the
            // layout lacks that ID, and each later step checks for this.
            View rootNativeView = LayoutInflater.from(mContext).inflate(mAdViewItem.mViewLayoutID, null);
            ImageView adLogoImageView = rootNativeView.findViewById(mAdViewItem.mADLogoImageViewID);
            TextView titleTextView = rootNativeView.findViewById(mAdViewItem.mTitleViewID);
            TextView descTextView = rootNativeView.findViewById(mAdViewItem.mDescViewID);
            FrameLayout mediaViewContainer = rootNativeView.findViewById(mAdViewItem.mMediaViewContainerID);
            ImageView imageView = rootNativeView.findViewById(mAdViewItem.mADImageViewID);
            View gotoSiteView = rootNativeView.findViewById(mAdViewItem.mGotoSiteViewID);

            bindNativeAssets(nativeAd, titleTextView, descTextView, adLogoImageView, gotoSiteView);
            MediaView mediaView = new MediaView(mContext);
            setupMediaView(nativeAd, mediaView, mediaViewContainer, imageView);
            // The NativeAdView wraps the inflated layout so that the SDK can tie the asset views
            // registered below to this ad.
            NativeAdView nativeAdView = new NativeAdView(mContext);
            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nativeAdView.addView(rootNativeView);
            nativeAdView.setMediaView(mediaView);

            //Set the views added to the layout above
            if ( titleTextView != null ) nativeAdView.setHeadlineView(titleTextView);
            if ( descTextView != null ) nativeAdView.setBodyView(descTextView);
            if ( adLogoImageView != null ) nativeAdView.setIconView(adLogoImageView);
            if ( gotoSiteView != null ) nativeAdView.setCallToActionView(gotoSiteView);

            // The previous native ad is destroyed only after the new view has been built, so an
            // exception above leaves the old ad and its view in place.
            if (mNativeAd != null) mNativeAd.destroy();
            mNativeAd = nativeAd;
            // The container is emptied first, so it shows exactly one ad view.
            mAdViewItem.mContainerView.removeAllViews();
            mAdViewItem.mContainerView.addView(nativeAdView);
            // setNativeAd runs after the asset views are registered and the view is attached, and
            // notifyLoaded runs after that, so the listener hears of success only once the ad is
            // in place.
            nativeAdView.setNativeAd(nativeAd);
            notifyLoaded();
        } catch (Exception e) {
            // Once nativeAd has been stored in mNativeAd, destroy() or the next native load
            // releases it; only an ad that never reached that step is destroyed here.
            if (nativeAd != mNativeAd) nativeAd.destroy();
            notifyFailed("광고를 불러오는데 실패하였습니다 - 광고뷰가 설정되지 않았습니다. - " + e.getMessage());
        }
    }

    /**
     * The media container takes precedence. When the container exists and the ad has media
     * content, a MediaView fills it; otherwise the main image is drawn into the plain ImageView.
     * When there is no media content, neither view is touched.
     */
    private void setupMediaView(NativeAd nativeAd, MediaView mediaView, FrameLayout mediaViewContainer, ImageView imageView) {
        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaViewContainer != null && mediaContent != null) {
            mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ));
            mediaViewContainer.removeAllViews();
            mediaViewContainer.addView(mediaView);


            // Lifecycle callbacks are attached only for video content, and they only log playback
            // events.
            if (mediaContent.hasVideoContent()) {

                mediaContent.getVideoController().setVideoLifecycleCallbacks(videoLifecycleCallbacks);

            }
        } else if (imageView != null && mediaContent != null && mediaContent.getMainImage() != null ) {
            ImageModule.with(mContext)
                    .load(mediaContent.getMainImage())
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Copies each text and image asset into its view. Any null asset or null view is skipped, so
     * layouts that lack some views still bind.
     */
    private void bindNativeAssets(NativeAd nativeAd, TextView titleTextView, TextView descTextView, ImageView adLogoImageView, View gotoSiteView) {
        if (titleTextView != null && nativeAd.getHeadline() != null) {
            titleTextView.setText(nativeAd.getHeadline());
        }

        if (descTextView != null && nativeAd.getBody() != null) {
            descTextView.setText(nativeAd.getBody());
        }

        if (adLogoImageView != null && nativeAd.getIcon() != null) {
            // The icon's drawable is preferred over its URI. If it has neither, the icon view
            // keeps whatever the layout gave it.
            if (nativeAd.getIcon().getDrawable() != null) {
                ImageModule.with(mContext)
                        .load(nativeAd.getIcon().getDrawable())
                        .centerCrop()
                        .into(adLogoImageView);
            } else if (nativeAd.getIcon().getUri() != null) {
                ImageModule.with(mContext)
                        .load(nativeAd.getIcon().getUri())
                        .centerCrop()
                        .into(adLogoImageView);
            }
        }

        if (gotoSiteView != null && nativeAd.getCallToAction() != null) {
            // Button is a TextView subclass, so both branches set the same text. Any other View
            // type keeps its layout content and serves only as the call-to-action view.
            if (gotoSiteView instanceof Button) {
                ((Button) gotoSiteView).setText(nativeAd.getCallToAction());
            } else if (gotoSiteView instanceof TextView) {
                ((TextView) gotoSiteView).setText(nativeAd.getCallToAction());
            }
        }
    }

    /**
     * Requests custom video controls, starts videos muted and turns off click-to-expand; only
     * loadNativeAd uses these options.
     */
    private NativeAdOptions buildNativeAdOptions() {
        return new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setCustomControlsRequested(true)
                        .setClickToExpandRequested(false)
                        .setStartMuted(true)
                        .build()
                ).build();
    }

    /**
     * One instance is shared by every native ad that has video content; each callback only writes
     * a debug log.
     */
    private final VideoController.VideoLifecycleCallbacks videoLifecycleCallbacks = new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoStart() {
            LogPrint.d("Video started.");
        }

        @Override
        public void onVideoPlay() {
            LogPrint.d("Video played.");
        }

        @Override
        public void onVideoPause() {
            LogPrint.d("Video paused.");
        }

        @Override
        public void onVideoEnd() {
            LogPrint.d("Video ended.");
        }

        @Override
        public void onVideoMute(boolean isMuted) {
            LogPrint.d("Video isMuted: " + isMuted);
        }
    };



    /** 배너광고 */
    private AdView mAdView;

    /**
     * Close and click events go straight to the mediation listener. Load success and failure go
     * through notifyLoaded and notifyFailed, so a banner load also triggers the impression report.
     */
    private final AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (mediationAdListener != null) {
                mediationAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            LogPrint.d("[LorreRaAdmobAdapter] ad failed error code : " + errorCode.getCode() );
            String msg = "광고를 불러오는데 실패하였습니다 - 구글 SDK 에러 " + errorCode.getMessage();
            notifyFailed(msg);
        }

        @Override
        public void onAdImpression() {
            // Call when an impression is recorded for an ad
        }

        @Override
        public void onAdClicked() {
            if (mediationAdListener != null) {
                mediationAdListener.onAdClick();
            }
        }

        @Override
        public void onAdLoaded() {
            notifyLoaded();
        }

        @Override
        public void onAdOpened() {
            // Call when an ad opens an overlay that covers the screen.
        }
    };

    /**
     * Maps "BANNER_320x100" to LARGE_BANNER and "BANNER_300x250" to MEDIUM_RECTANGLE.
     * "BANNER_320x50" and any unrecognized type fall back to the standard BANNER.
     */
    private AdSize resolveBannerSize(String adType) {
        AdSize adSize = AdSize.BANNER;
        if (TextUtils.equals(adType, "BANNER_320x50")) {
            adSize = AdSize.BANNER;
        } else if (TextUtils.equals(adType, "BANNER_320x100")) {
            adSize = AdSize.LARGE_BANNER;
        } else if (TextUtils.equals(adType, "BANNER_300x250")) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        return adSize;
    }

    private void loadBannerAd(String adType) {
        // A new AdView replaces the previous one on every banner load. The old view is
        // destroyed here.
        if (mAdView != null) mAdView.destroy();
        // A fresh AdView is built each time, so getAdView returns the view for the latest load.
        mAdView = new AdView(mContext);
        mAdView.setAdUnitId(mUnitId);
        mAdView.setAdSize(resolveBannerSize(adType));
        mAdView.setAdListener(bannerAdListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Returns null until a banner has been loaded and after destroy(); native ads are never
     * returned here.
     */
    @Override
    public Object getAdView() {
        return mAdView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from pausing the banner are logged rather than thrown to the caller.
        try {
            if (mAdView != null) mAdView.pause();
        } catch (Exception e) {
            LogPrint.d("[LorreRaAdmobAdapter] " + e.getLocalizedMessage());
        }
    }

    @Override
    public void destroy() {
        // super.destroy() runs first. The SDK objects are then released and every ad reference is
        // nulled, so afterwards isLoaded() returns false and both show methods return false.
        super.destroy();
        try {
            if (mAdView != null) mAdView.destroy();
            if (mNativeAd != null) mNativeAd.destroy();
            mAdView = null;
            mNativeAd = null;
            mInterstitial = null;
            mRewardedAd = null;
        } catch (Exception e) {
            LogPrint.d("[LorreRaAdmobAdapter] " + e.getLocalizedMessage());
        }
    }

    @Override
    public void setAdListener(MediationAdListener listener) {
        mediationAdListener = listener;
    }

    /**
     * Notifies the listener if one is set, then reports through CommonUtils with the script
     * number, adapter name and unit ID, whether or not a listener is set.
     */
    private void notifyLoaded() {
        if (mediationAdListener != null) {
            mediationAdListener.onAdLoaded();
        }

        CommonUtils.sendAdSDKImpression(mContext, mScriptNo, getName(), mUnitId);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyFailed(String message) {
        if (mediationAdListener != null) {
            mediationAdListener.onAdFailedToLoad(message);
        }
    }

    @SuppressLint("VisibleForTests")
    @Override
    public void load(String adType) {

        super.load(adType);

        // The type is stored before the initialization check so that loadPendingAd can replay it
        // later.
        loadAdType = adType;

        if (!isInitialized) {
            needLoadAd = true;
            return;
        }

        if (TextUtils.equals(adType, "NATIVE_AD")) {
            loadNativeAd();
        } else if (TextUtils.equals(adType, "INTERSTITIAL") || TextUtils.equals(adType, "INTERSTITIAL_POPUP")) {
            loadInterstitialAd();
        } else if (TextUtils.equals(adType, "ENDING")) {
            // "ENDING" is rejected at once through notifyFailed and never reaches the SDK.
            notifyFailed("해당 DSP에서는 지원하지 않는 기능 입니다.");
        } else if (TextUtils.equals(adType, "REWARD_VIDEO")) {
            loadRewardAd();
        } else {
            // Every other string, including the banner size names, takes the banner path.
            loadBannerAd(adType);
        }
    }

    @Override
    public boolean isLoaded() {
        // Counts only full-screen ads; a loaded banner or native ad does not make this true.
        return (mInterstitial != null || mRewardedAd != null);
    }

    @Override
    public boolean show() {
        // This overload needs the adapter's Context to be an Activity; otherwise it returns false
        // and shows nothing.
        if (!(mContext instanceof Activity)) {
            return false;
        }

        // When both kinds are held, the interstitial is shown first and the rewarded ad stays held
        // for a later call.
        if (mInterstitial != null) {
            mInterstitial.show((Activity) mContext);
            return true;
        }

        if (mRewardedAd != null) {
            mRewardedAd.show((Activity)mContext, new F31(this));
            return true;
        }

        return false;
    }

    @Override
    public boolean show(@NonNull Activity activity) {
        // Uses the same order as show(), but with the supplied activity and without the Context
        // check.
        if (mInterstitial != null) {
            mInterstitial.show(activity);
            return true;
        }

        if (mRewardedAd != null) {
            mRewardedAd.show(activity, new F31(this));
            return true;
        }

        return false;
    }

    /**
     * 전면 광고
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, mUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The ad is stored and given the shared full-screen callback before
                        // notifyLoaded runs, so isLoaded() is already true when the listener is
                        // told.
                        mInterstitial = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                        notifyLoaded();

                        checkLoadedAdapter();
                    }

                    @SuppressLint("VisibleForTests")
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The reference is cleared on failure, so isLoaded() reflects only a
                        // rewarded ad, if one is held.
                        mInterstitial = null;

                        LogPrint.d("[LorreRaAdmobAdapter] ad failed error code : " + loadAdError.getCode() );
                        String msg = "광고를 불러오는데 실패하였습니다 - 구글 SDK 에러 " + loadAdError.getMessage();
                        notifyFailed(msg);
                    }
                });
    }

    /**
     * Shared by interstitial and rewarded ads. Dismissing either one clears both references, so
     * isLoaded() turns false and a new load is needed before the next show.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content has been shown.
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content has been dismissed.
            mInterstitial = null;
            mRewardedAd = null;

            if (mediationAdListener != null) {
                mediationAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
        }
    };


    /** 리워드 광고 */
    private RewardedAd mRewardedAd;


    private void loadRewardAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mContext, mUnitId,adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error.
                LogPrint.d("[LorreRaAdmobAdapter] ad failed error code : " + loadAdError.getCode() );
                String msg = "광고를 불러오는데 실패하였습니다 - 구글 SDK 에러 " + loadAdError.getMessage();
                notifyFailed(msg);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // As with the interstitial, the callback is attached before notifyLoaded so that a
                // dismissal is always reported.
                mRewardedAd = rewardedAd;
                mRewardedAd.setFullScreenContentCallback(fullScreenCallback);
                notifyLoaded();
            }
        });
    }

    /**
     * Logs the mediation adapter class name from the held rewarded ad's response info, and returns
     * without logging when no rewarded ad is held.
     */
    private void checkLoadedAdapter() {
        if ( mRewardedAd == null ) return;

        LogPrint.e("adapterClassName : " + mRewardedAd.getResponseInfo().getMediationAdapterClassName());
    }


    /**
     * Reports completion only for a positive reward amount; a reward of 0 produces no
     * onAdComplete.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        if (mediationAdListener != null && rewardItem.getAmount() > 0) {
            mediationAdListener.onAdComplete();
        }
    }

    /**
     * Same rule as onRewardEarned: onAdComplete fires only when the amount is above 0.
     */
    private void onRewardEarnedSecond(RewardItem rewardItem) {
        if (mediationAdListener != null && rewardItem.getAmount() > 0 ) {
            mediationAdListener.onAdComplete();
        }
    }

    /**
     * Both 320x100 and 320x50 banners map to 200, 300x250 maps to 202, "INTERSTITIAL" to 300 and
     * "REWARD_VIDEO" to 400. Any other type, e.g. "NATIVE_AD", returns mAdType unchanged. adType
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    private int mapAdType(String adType) {
        switch (adType) {
            case "BANNER_320x100":
            case "BANNER_320x50":
                return 200;
            case "BANNER_300x250":
                return 202;
            case "INTERSTITIAL":
                return 300;
            case "REWARD_VIDEO":
                return 400;
        }

        return mAdType;
    }


}
