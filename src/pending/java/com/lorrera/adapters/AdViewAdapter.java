/*
 * Adapts the AdView SDK's banner, interstitial and rewarded video managers to the mediation
 * AdapterObject contract. The static initSDK stores the app id, and every later load needs it. The
 * constructor turns the type string into a numeric code, which isLoaded and show switch on. load
 * instead dispatches on the string it is given to one of three private loaders. Each loader builds
 * a manager whose callbacks set the loaded flags and forward events to the MediationAdListener.
 * show then asks the matching manager to display the ad and reports one impression.
 */
package com.lorrera.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.advg.loader.AdViewBannerManager;
import com.advg.loader.AdViewInstlManager;
import com.advg.loader.AdViewVideoManager;
import com.advg.loader.loaderInterface.AdViewBannerListener;
import com.advg.loader.loaderInterface.AdViewInstlListener;
import com.advg.loader.loaderInterface.AdViewVideoListener;
import com.advg.utils.Views;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.sdk.CommonUtils;

/**
 * Mediation SDK용 AdView Adapter Class
 * AdViewSDK를 초기화 하지 않고 Adapter내부에서 초기화 처리
 */
public class AdViewAdapter extends AdapterObject {
    /**
     * Set only by setAdListener. Every forward checks it for null, so load results that arrive
     * before a listener is set are dropped without notice.
     */
    private MediationAdListener mediationAdListener;
    /**
     * Process-wide app id that initSDK stores. Every load checks it first, and each ad manager
     * receives it when the ad is created.
     */
    public static  String adViewAppId = "";

    /**
     * The load and close callbacks below set these flags. isLoaded and show read them for codes
     * 300 and 400.
     */
    private Boolean isRewardedVideoAdLoaded = false;
    private Boolean isInterstitialAdLoaded = false;


    /**
     * Builds every manager and is also passed to showInstl, showVideo and the impression report.
     */
    private Context mContext;
    private String mUnitId;
    private String mScriptNo;

    /**
     * Replaced on each banner load, so the adapter keeps a reference only to the newest banner
     * manager.
     */
    private AdViewBannerManager adViewBIDView = null;
    private LinearLayout adViewContainer;
    /**
     * show uses this only when it is non-null and isInterstitialAdLoaded is true.
     */
    private AdViewInstlManager adInstlBIDView = null;


    private AdViewVideoManager videoManager = null;

    /**
     * Maps the type string to the code that isLoaded and show switch on. Any other string leaves
     * mAdType as this constructor found it.
     */
    public AdViewAdapter(Context context, String appId, String unitId, String adType, boolean isHyperLocal, String scriptNo) {
        // The base class receives the raw type string, and the numeric mapping below is applied
        // afterwards.
        super(appId, unitId, adType, null, isHyperLocal);

        mContext = context;
        mUnitId = unitId;
        mScriptNo = scriptNo;

        // adType must be non-null because equals is called on it. For example, "BANNER_300x250"
        // maps to 202, which loadAdBanner later turns into the MREC size.
        if (adType.equals("INTERSTITIAL")) {
            mAdType = 300;
        } else if (adType.equals("BANNER_320x50")) {
            mAdType = 200;
        } else if (adType.equals("BANNER_320x100")) {
            mAdType = 201;
        } else if (adType.equals("BANNER_300x250")) {
            mAdType = 202;
        } else if (adType.equals("REWARD_VIDEO")) {
            mAdType = 400;
        }
    }

    //  ADVIEW SDK 초기화 처리
    public static void initSDK(String appId) {
        // No check is made here. An empty id makes every later load fail, and a null id would make
        // the isEmpty call in load throw.
        adViewAppId = appId;
    }

    @Override
    public Object getAdView() {
        return adViewContainer;
    }

    @Override
    public boolean isLoaded() {
        // Banner codes 200 to 202 reach the final return false, so banners never report as loaded
        // here.
        switch (mAdType) {
            case 300:
                return isInterstitialAdLoaded;
            case 400:
                return isRewardedVideoAdLoaded;
        }
        return false;
    }

    @Override
    public void load(String type) {
        super.load(type);
        // This check runs after super.load, so the base bookkeeping happens even when the request
        // is rejected here.
        if (adViewAppId.isEmpty()) {
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("AdView SDK 초기화 실패(AppId 누락)");
            }
            return;
        }

        // Dispatch uses the argument, not mAdType, while isLoaded and show follow the
        // constructor's type. For example, an adapter built with "INTERSTITIAL" (300) that is
        // asked to load "REWARD_VIDEO" creates videoManager, but show checks only the interstitial
        // path and returns false.
        if (TextUtils.equals(type, "NATIVE_AD")) {
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("현재 지원하지 않는 유형입니다.");
            }
        } else if (TextUtils.equals(type, "INTERSTITIAL") || TextUtils.equals(type, "INTERSTITIAL_POPUP")) {
            loadAdInterstitial();
        } else if (TextUtils.equals(type, "REWARD_VIDEO")) {
            loadAdRewardedVideo();
        } else {
            // Every other string lands here, including the banner types and null, because
            // TextUtils.equals accepts null.
            loadAdBanner();
        }
    }

    private void loadAdBanner() {
        try {
            // Only code 202 gets the MREC size. Codes 200 and 201 use auto fill.
            int bannerType = AdViewBannerManager.BANNER_AUTO_FILL;
            if (mAdType == 202) {
                bannerType = AdViewBannerManager.BANNER_MREC;
            }
            adViewBIDView = new AdViewBannerManager(mContext, adViewAppId, mUnitId, bannerType, false);
            // A new container is built on every banner load. A view taken earlier from getAdView
            // does not receive later ads.
            adViewContainer = new LinearLayout(mContext);

            // Because the listener is attached after the manager is built, a callback can reach
            // this adapter only once this call has run.
            adViewBIDView.setOnAdViewListener(new AdViewBannerListener(){
                @Override
                public void onReceivedAd(Views view) {
                    // Clearing first keeps only the most recently received banner in the
                    // container.
                    adViewContainer.removeAllViews();
                    adViewContainer.addView(view);
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdLoaded();
                    }
                }

                @Override
                public void onFailedToReceiveAd(String adsBannerType, int errorCode) {
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("onAdFailedToLoad " + errorCode);
                    }
                }
            });
        } catch (Exception e) {
            // The listener is notified here, and getAdView returns null.
            adViewContainer = null;
            e.printStackTrace();
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("onAdFailedToLoad : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Each call creates a new manager, and only the newest one is used by show.
     */
    private void loadAdInterstitial() {
        try {
            adInstlBIDView = new AdViewInstlManager(mContext, adViewAppId, mUnitId, true);
            adInstlBIDView.enableFullScreen(true);

            adInstlBIDView.setOnAdViewListener(new AdViewInstlListener() {
                @Override
                public void onReceivedAd(Views view) {
                    // A failed load or closing the ad clears this flag.
                    isInterstitialAdLoaded = true;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdLoaded();
                    }
                }

                @Override
                public void onFailedToReceiveAd(String adsType, int errorCode) {
                    // Clearing the flag on failure keeps show from displaying a manager that holds
                    // no ad.
                    isInterstitialAdLoaded = false;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("onAdFailedToLoad " + errorCode);
                    }
                }

                @Override
                public void onInstlShowScreen() {
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdOpened();
                    }
                }

                @Override
                public void onInstlFinished(Views view) {
                    isInterstitialAdLoaded = false;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdClosed();
                    }
                }
            });
        } catch (Exception e) {
            // The flag is not touched here. If the constructor throws, adInstlBIDView keeps the
            // manager from the previous load.
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("onAdFailedToLoad" + e.getLocalizedMessage());
            }
        }
    }

    private void loadAdRewardedVideo() {
        try {
            // Unlike the other two loaders, this one hands the listener to the constructor, so
            // callbacks are wired from the moment the manager exists.
            videoManager = new AdViewVideoManager(mContext, adViewAppId, mUnitId, new AdViewVideoListener() {
                @Override
                public void onVideoComplete() {
                    if (mediationAdListener != null) {
                        mediationAdListener.onUserEarnedReward();
                    }
                }

                @Override
                public void onVideoClosed() {
                    // Clearing the flag on close means a second show needs a fresh load.
                    isRewardedVideoAdLoaded = false;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdClosed();
                    }
                }

                @Override
                public void onVideoCompleted(Views ads) {
                }

                @Override
                public void onVideoReceivedAd(Views ads) {
                    isRewardedVideoAdLoaded = true;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdLoaded();
                    }
                }

                /** VideoView에 사용자가 광고를 선택했을때 호출  */
                @Override
                public void onVideoSelectedAd(Views ads) {
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdClicked();
                    }

                }

                @Override
                public void onVideoLoadFailed(String adViewSpaceType, int errorCode) {
                    isRewardedVideoAdLoaded = false;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("onVideoLoadFailed " + errorCode);
                    }
                }
            });

            // 세로 방향 재생
            videoManager.setVideoOrientation(1);

        } catch (Exception e) {
            // As with the interstitial, videoManager keeps its previous value if the constructor
            // throws.
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("onAdFailedToLoad : " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void setAdListener(MediationAdListener adListener) {
        // Replaces any earlier listener. Callbacks from managers that already exist read this
        // field when they fire, so they go to the new listener.
        mediationAdListener = adListener;
    }

    @Override
    public boolean show() {
        boolean result = false;
        switch (mAdType) {
            case 300:
                // Both conditions are needed. The flag alone could be true from an older manager
                // only if the field had been replaced, and a non-null manager alone may have no ad
                // yet.
                if (adInstlBIDView != null && isInterstitialAdLoaded) {
                    adInstlBIDView.showInstl(mContext);
                    result = true;
                }
                break;
            case 400:
                if (videoManager != null && isRewardedVideoAdLoaded) {
                    videoManager.showVideo(mContext);
                    result = true;
                }
                break;
        }
        // The impression is counted when showInstl or showVideo is called, not when the SDK
        // confirms that the ad appeared.
        if(result){
            // One impression is sent per show call that reached a manager.
            CommonUtils.sendAdSDKImpression(mContext,mScriptNo,getName(),mUnitId);
        }

        // false means nothing was shown, either because the type is a banner or because no ad is
        // loaded.
        return result;
    }

}
