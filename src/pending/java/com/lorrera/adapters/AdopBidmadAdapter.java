/*
 * Adapts the Bidmad SDK to the mediation layer's MediationAdListener contract. The constructor
 * maps the ad-type string to a numeric code and starts SDK initialization; load() waits until
 * initialization has succeeded, then dispatches by type string to a native, interstitial, reward
 * or banner loader. Each loader builds a Bidmad ad object, attaches a listener that forwards SDK
 * events to mediationAdListener, and starts the request. The fields isInitialized, needLoadAd and
 * loadAdType carry a load requested too early over to the initialization callback. show() later
 * displays a loaded interstitial or reward ad and reports an impression.
 */
package com.lorrera.adapters;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.initialize.BidmadInitializeListener;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.nativead.BidmadNativeAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adop.sdk.BMAdInfo;
import com.adop.sdk.BidmadError;
import com.adop.sdk.adview.AdViewListener;
import com.adop.sdk.interstitial.InterstitialListener;
import com.adop.sdk.nativead.NativeListener;
import com.adop.sdk.reward.RewardListener;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.manager.nativeadview.NativeAdViewItem;
import com.lorrera.sdk.CommonUtils;

/**
 *
 * Mediation SDK용 Bidmad Adapter Class
 * Bidmad SDK 초기화 상태일때만 광고 로드 처리
 *
 */
public class AdopBidmadAdapter extends AdapterObject {
    /**
     * Target for forwarded events; every callback null-checks it, so events arriving before
     * setAdListener is called are silently dropped.
     */
    private MediationAdListener mediationAdListener;
    /**
     * Set only by the initialization success callback; while false, load() records the request and
     * returns without loading.
     */
    private boolean isInitialized = false;
    /**
     * Marks that a load was requested before initialization, so the init callbacks know whether to
     * replay it or report a failure.
     */
    private boolean needLoadAd = false;
    /**
     * Most recent type passed to load(); if load() is called several times before initialization,
     * only this last type is replayed.
     */
    private String loadAdType = "";

    /**
     * Supplies the view IDs read in loadNativeAd(), so it must be set before a NATIVE_AD load.
     */
    public NativeAdViewItem mAdViewItem;

    private Context mContext;
    private String mUnitId;
    /**
     * Passed with impression reports in show().
     */
    private String mScriptNo;

    /**
     * One ad object per format; each load of that format replaces the previous object.
     */
    BidmadBannerAd mAdView;
    BidmadInterstitialAd mInterstitial;
    BidmadNativeAd nativeAd;
    BidmadRewardAd mRewardAd;

    public AdopBidmadAdapter(Context context, String appId, String unitId, String adType, boolean isHyperLocal, String scriptNo) {
        super(appId, unitId, adType, null, isHyperLocal);
        mUnitId = unitId;
        mContext = context;
        mScriptNo = scriptNo;

        // adType must be non-null since equals is called on it; e.g. "BANNER_320x100" gives 201,
        // and an unmatched string leaves mAdType untouched here.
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

        // Initialization is started from the constructor, so a load() issued right after
        // construction usually takes the deferred path.
        BidmadCommon.initializeSdk(mContext, new BidmadInitializeListener() {
            @Override
            public void OnInitializationCalled() {
                isInitialized = true;
                // 초기화 전에 요청된 광고 로드를 이어서 처리
                if(needLoadAd){
                    // Re-enters load(), so super.load runs a second time for the deferred request
                    // before the real dispatch.
                    load(loadAdType);
                }
            }

            @Override
            public void OnInitializationFailed() {
                // A failure is reported only if a load was waiting; needLoadAd is cleared first so
                // the failure is reported once.
                if (needLoadAd) {
                    needLoadAd = false;
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("OnInitializationFailed");
                    }
                }
            }
        });
    }
    @Override
    public boolean canUseNativeAdView(){
        return true;
    }

    @Override
    public void destroy() {
        // After the references are cleared, isLoaded() and show() return false because they
        // null-check these objects.
        super.destroy();
        mAdView = null;
        mInterstitial = null;
        nativeAd = null;
        mRewardAd = null;
    }

    @Override
    public Object getAdView() {
        // Only meaningful after a banner-type load has created mAdView.
        return mAdView.getView();
    }

    @Override
    public boolean isLoaded() {
        // Only the interstitial and reward formats count; banner and native load state is reported
        // through onAdLoaded instead.
        if ((mInterstitial != null && mInterstitial.isLoaded()) || ((mRewardAd != null && mRewardAd.isLoaded()))) {
            return true;
        }

        return false;
    }

    @Override
    public void load(String type) {

        // super.load runs before the initialization check, so it also runs for requests that end
        // up deferred.
        super.load(type);
        loadAdType = type;
        if(!isInitialized){
            needLoadAd = true;
            return;
        }
        if (TextUtils.equals(type,"NATIVE_AD")) {
            loadNativeAd();
        } else if ( TextUtils.equals(type,"INTERSTITIAL") || TextUtils.equals(type,"INTERSTITIAL_POPUP") ) {
            // The interstitial constructor takes an Activity, so any other context type fails
            // immediately with "Need Activity Context".
            if (mContext instanceof Activity) {
                mInterstitial = new BidmadInterstitialAd((Activity)mContext, mUnitId);
                mInterstitial.setListener(new InterstitialListener() {
                    /**
                     * 전면 광고가 수신된 이후 호출되며, 광고를 보여주기 위해서는 show()를 호출해야 합니다.
                     */
                    @Override
                    public void onLoadAd(BMAdInfo info) {
                        super.onLoadAd(info);
                        if (mediationAdListener != null) {
                            mediationAdListener.onAdLoaded();
                        }
                    }

                    /**
                     * 전면 광고가 시작되고 사용자 화면에 광고가 보여지기 시작할 때 호출됩니다. 주로 사용자 화면에 광고 현황을 보여주는 것이 필요할 때 호출됩니다.
                     */
                    @Override
                    public void onStartAd(BMAdInfo info) {
                        super.onStartAd(info);
                        if (mediationAdListener != null) {
                            mediationAdListener.onAdOpened();
                        }
                    }

                    /**
                     * 전면 광고가 닫혔을 때 호출됩니다. 광고의 닫히는 시점을 확인을 해야할 때 호출됩니다.
                     */
                    @Override
                    public void onCloseAd(BMAdInfo info) {
                        super.onCloseAd(info);

                        if (mediationAdListener != null) {
                            mediationAdListener.onAdClosed();
                        }
                    }

                    /**
                     * 전면 광고 클릭 시 호출됩니다.
                     */
                    @Override
                    public void onClickAd(BMAdInfo info) {
                        super.onClickAd(info);

                        if (mediationAdListener != null) {
                            mediationAdListener.onAdClicked();
                        }
                    }

                    /**
                     * 전면 광고 수신에 실패했을 때 호출됩니다. 에러코드는 BidmadError 내부 ENUM 정의를 참고하시면 됩니다.
                     */
                    @Override
                    public void onFailAd(BidmadError erorrCode) {
                        super.onFailAd(erorrCode);

                        if (mediationAdListener != null) {
                            mediationAdListener.onAdFailedToLoad("onFailedToReceiveAd : " + erorrCode.toString() + "|" + erorrCode.toString());
                        }
                    }
                });
                // The request starts only after the listener is attached, so its load and fail
                // callbacks reach the mediation listener.
                mInterstitial.load();
            } else {
                if (mediationAdListener != null) {
                    mediationAdListener.onAdFailedToLoad("Need Activity Context");
                }
            }
        } else if ( TextUtils.equals(type,"ENDING") ) {
            // ENDING is not supported by this adapter and is answered with an immediate load
            // failure.
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("해당 DSP에서는 지원하지 않는 기능 입니다.");
            }
        } else if ( TextUtils.equals(type,"REWARD_VIDEO") ){
            loadRewardAd();
        } else {
            // Every remaining type, including unknown strings, loads a banner.
            mAdView = new BidmadBannerAd(mContext, mUnitId);
            mAdView.setListener(new AdViewListener() {

                @Override
                public void onLoadAd(BMAdInfo info) {
                    super.onLoadAd(info);
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdLoaded();
                    }
                }

                @Override
                public void onFailAd(BidmadError erorrCode) {
                    super.onFailAd(erorrCode);
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("onFailedToReceiveAd : " + erorrCode.toString());
                    }
                }

                /**
                 * 배너 광고 클릭 시 호출됩니다.
                 */
                @Override
                public void onClickAd(BMAdInfo info) {
                    super.onClickAd(info);

                    if (mediationAdListener != null) {
                        mediationAdListener.onAdClicked();
                    }
                }
            });
            // Started after the listener is attached, like the other formats.
            mAdView.onceload();
        }
    }

    @Override
    public void setAdListener(MediationAdListener adListener) {
        // Should be set before load(), since callbacks fired without a listener are dropped.
        mediationAdListener = adListener;
    }

    @Override
    public boolean show() {
        // Interstitial takes precedence: if both are loaded, only the interstitial is shown. E.g.
        // interstitial null and reward loaded shows the reward ad, returns true and sends one
        // impression.
        boolean result = false;
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
            result = true;
        } else if (mRewardAd != null && mRewardAd.isLoaded()) {
            mRewardAd.show();
            result = true;
        }
        // An impression is sent only when an ad was actually shown.
        if(result){
            CommonUtils.sendAdSDKImpression(mContext,mScriptNo,getName(),mUnitId);
        }

        return result;
    }

    @Override
    public boolean show(@NonNull Activity activity) {
        // Same selection as show(); the activity argument is not passed on, so the ad objects keep
        // the context given to the constructor.
        boolean result = false;
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
            result = true;
        } else if (mRewardAd != null && mRewardAd.isLoaded()) {
            mRewardAd.show();
            result = true;
        }
        if(result){
            CommonUtils.sendAdSDKImpression(mContext,mScriptNo,getName(),mUnitId);
        }

        return result;
    }

    @Override
    public void loadNativeAd() {

        // A new native ad object is created on every call, dropping the previous one.
        nativeAd = new BidmadNativeAd(mContext, mUnitId);
        // The layout and child view IDs are bound before the listener is set and the request
        // starts.
        nativeAd.setViewForInteraction(mAdViewItem.mViewLayoutID, mAdViewItem.mADImageViewID, mAdViewItem.mADLogoImageViewID,
                mAdViewItem.mDescViewID, mAdViewItem.mTitleViewID, mAdViewItem.mGotoSiteViewID);
        nativeAd.setListener(new NativeListener() {

            @Override
            public void onLoadAd(BMAdInfo info) {
                super.onLoadAd(info);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailAd(BidmadError erorrCode) {
                super.onFailAd(erorrCode);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdFailedToLoad("onFailedToReceiveAd : " + erorrCode.toString());
                }
            }

            /**
             * 네이티브 광고 클릭 시 호출됩니다.
             */
            @Override
            public void onClickAd(BMAdInfo info) {
                super.onClickAd(info);

                if (mediationAdListener != null) {
                    mediationAdListener.onAdClicked();
                }
            }
        });
        nativeAd.load();
    }

    private void loadRewardAd(){
        // Like the interstitial, the reward ad needs an Activity; otherwise failure is reported
        // and the method returns before any listener or request is created.
        if (mContext instanceof Activity) {
            mRewardAd = new BidmadRewardAd((Activity) mContext, mUnitId);
        } else {
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("Need Activity Context");
            }
            return;
        }
        mRewardAd.setListener(new RewardListener() {

            @Override
            public void onLoadAd(BMAdInfo info) {
                super.onLoadAd(info);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailAd(BidmadError erorrCode) {
                super.onFailAd(erorrCode);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdFailedToLoad("onFailedToReceiveAd : " + erorrCode.toString());
                }
            }

            /**
             * 리워드 광고 클릭 시 호출됩니다.
             */

            @Override
            public void onClickAd(BMAdInfo info) {
                super.onClickAd(info);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdClicked();
                }
            }

            // Completion is forwarded separately from close, so the mediation layer can tell a
            // finished reward video from one that was only dismissed.
            @Override
            public void onCompleteAd(BMAdInfo info) {
                super.onCompleteAd(info);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdComplete();
                }
            }

            @Override
            public void onCloseAd(BMAdInfo info) {
                super.onCloseAd(info);
                if (mediationAdListener != null) {
                    mediationAdListener.onAdClosed();
                }
            }
        });
        // Started last, after the listener is attached.
        mRewardAd.load();
    }
}
