/*
 * Holds the SDK's process-wide state in one lazily created instance: request parameters, the
 * network controller, init status, and registries of live ad objects. Startup runs init, which
 * starts an advertising-id thread, and then sends a server init request. That response drives a
 * staged start of mediation adapters, counted by checkMediationInitialized and cut off by a
 * delayed timeout runnable on a main-looper handler. Consent, user, UID and reward settings
 * persist in one private shared-preferences file, read through a weakly held context. The static
 * Safe* callback classes hold weak references, and onDestroy tears everything down, including the
 * instance.
 */
package com.igaworks.ssp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.igaworks.ssp.AdPopcornSSPUserProperties;
import com.igaworks.ssp.SspCacheManager;
import com.igaworks.ssp.SspStateManager;
import com.igaworks.ssp.PageEventManager;
import com.igaworks.ssp.SspSessionManager;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.SspInitManager;
import com.igaworks.ssp.common.adapter.BaseMediationAdapter;
import com.igaworks.ssp.common.image.AdPopcornSSPDownloader;
import com.igaworks.ssp.common.json.AdPopcornSSPJSON2Converter;
import com.igaworks.ssp.common.model.AdPopcornSSPInitInfoModel;
import com.igaworks.ssp.common.model.RewardAdPlusPlacementStatusModel;
import com.igaworks.ssp.common.network.AdPopcornSSPNetController;
import com.igaworks.ssp.common.network.AdPopcornSSPURLConfig;
import com.igaworks.ssp.common.network.NetRequestListener;
import com.igaworks.ssp.common.network.NetResponseCallback;
import com.igaworks.ssp.common.util.AnonymousListener;
import com.igaworks.ssp.common.util.DisplayUtil;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.common.util.ViewAbilityService;
import com.igaworks.ssp.common.util.log.APSSPLogger;
import com.igaworks.ssp.MediationLogger;
import com.igaworks.ssp.SspParameter;
import com.igaworks.ssp.MediaNameProvider;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.contents.AdPopcornSSPContentsAd;
import com.igaworks.ssp.part.custom.AdPopcornSSPCustomAd;
import com.igaworks.ssp.part.custom.AdPopcornSSPReactNativeAd;
import com.igaworks.ssp.part.custom.OneStoreAd;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.mix.AdPopcornSSPVideoMixAd;
import com.igaworks.ssp.part.modalad.AdPopcornSSPModalAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd;
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAdView;
import com.igaworks.ssp.part.popcontents.AdPopcornSSPPopContentsAd;
import com.igaworks.ssp.part.splash.AdPopcornSSPSplashAd;
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.activity.AdPopcornSSPRewardPlusWebViewActivity;
import com.igaworks.ssp.part.video.listener.IRewardPlusSettingEventCallbackListener;
import com.igaworks.ssp.part.video.listener.IRewardPlusSettingPageCallbackListener;
import com.igaworks.ssp.rewardplus.activity.AdPopcornSSPRewardAdPlusPageActivity;
import com.igaworks.ssp.rewardplus.listener.IRewardAdEventCallbackListener;
import com.igaworks.ssp.rewardplus.listener.IRewardAdPlusUserStatusCallbackListener;
import com.igaworks.ssp.RewardVideoCsDialog;
import com.igaworks.ssp.SspCacheCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reached through getInstance. onDestroy clears the static instance, so the next getInstance call
 * starts from default state, while callbacks created for the old instance reach it only through
 * weak references.
 */
public class CentralProcessor {
    /**
     * Created on the first getInstance call without locking and set back to null by onDestroy.
     */
    private static CentralProcessor sInstance;
    /**
     * Centralized initHandler.
     * Multiple callers may access the initHandler.
     */
    private static volatile Handler initHandler;
    /**
     * Callbacks waiting for the advertising-id lookup. They are guarded by this instance's monitor
     * in setAdidCheckListener and in both notification paths, and are drained and cleared after
     * each notification.
     */
    private ArrayList<AnonymousListener> mAdidCheckListeners;
    /**
     * Listener given to initWithListener. Failure, empty response, parse error, adapter completion
     * and timeout all report through it, and onDestroy drops it.
     */
    private SdkInitListener internalSdkInitListener = null;
    private SspParameter mAdPopcornSSPParameter;

    private AdPopcornSSPNetController mAdPopcornSSPNetController;

    /**
     * This and the registry lists below are created on first add. Each holds the live ads of one
     * type until that ad's remove call or destroyAllAdView.
     */
    private ArrayList<AdPopcornSSPBannerAd> bannerAdList;

    private ArrayList<AdPopcornSSPInterstitialAd> adPopcornSSPInterstitialAdList;

    private ArrayList<AdPopcornSSPRewardVideoAd> rewardVideoAdList;

    private ArrayList<AdPopcornSSPNativeAd> nativeAdList;

    private ArrayList<AdPopcornSSPNativeAdView> nativeAdViewList;

    private ArrayList<OneStoreAd> oneStoreAdList;

    private ArrayList<AdPopcornSSPInterstitialVideoAd> interstitialVideoAdList;

    private ArrayList<AdPopcornSSPCustomAd> adPopcornSSPCustomAdList;

    private ArrayList<AdPopcornSSPReactNativeAd> adPopcornSSPReactNativeAdList;

    private ArrayList<AdPopcornSSPSplashAd> splashAdList;

    private ArrayList<AdPopcornSSPModalAd> adPopcornSSPModalAdList;

    private ArrayList<AdPopcornSSPContentsAd> adPopcornSSPContentsAdList;

    private ArrayList<AdPopcornSSPPopContentsAd> adPopcornSSPPopContentsAdList;

    private ArrayList<AdPopcornSSPVideoMixAd> adPopcornSSPVideoMixAdListAd;

    /**
     * Parsed server init response, null until the first successful one. SafeInitNetCallback sets
     * it, and adapter startup, compatibility logging and in-app bidding lookups read it.
     */
    private AdPopcornSSPInitInfoModel adPopcornSSPInitInfoModel;

    /**
     * Weak so the SDK does not keep an Activity alive. It is assigned only in init, and only while
     * the advertising id has not been checked. Until then getContext returns null, and every
     * preference-backed getter falls back to its in-memory field or default.
     */
    private WeakReference<Context> contextRef;
    /**
     * In-memory consent value, used when no context is reachable. It starts true and is updated by
     * both consent methods.
     */
    private boolean gdprAvailable = true;
    private boolean tagForChild = false;
    private IRewardAdEventCallbackListener rewardAdPlusEventListener;
    /**
     * Cached user id. getUserId refreshes it from preferences, and the reward setting keys append
     * it, so one user's values share one key suffix.
     */
    private String usn = "";
    /**
     * Set true only by checkMediationInitialized, once enough adapter reports arrive or the
     * timeout forces it. onDestroy resets it.
     */
    private boolean isSdkInitialized = false;
    /**
     * True once an advertising-id lookup has finished for this instance, whether or not an id was
     * found.
     */
    private boolean isAdidChecked = false;
    /**
     * Count of adapter completion reports in the current init round. SafeInitNetCallback resets it
     * to 0 before the adapters start.
     */
    private int initializeCount = 0;
    private AdPopcornSSPUserProperties adPopcornSSPUserProperties = null;
    /**
     * The UID identifier and its type are restored or replaced by setUIDIdentifier. uidToken holds
     * the server's answer, stored by SafeUIDCallback.
     */
    private String uidIdentifier = "";
    private int uidIdentityType = 0;
    private String uidToken = "";
    /**
     * Placement ids from the reward-ad-plus init response. SafeRewardAdPlusCallback replaces the
     * list wholesale, and isRewardPlusAdPlacement reads it.
     */
    private List<String> rewardAdPlusPlacements = new ArrayList<String>();

    /**
     * Matches the eleven network blocks in initializeMediationAdapters. Each block reports through
     * its completion callback, its catch, or its missing-key branch, so init completes once all
     * blocks have reported.
     */
    private static int MEDIATION_INITIALIZE_MAX_COUNT = 11;
    /**
     * Milliseconds before SafeInitRunnable forces completion, so an adapter that never calls back
     * cannot hold initialization open longer than 10 seconds.
     */
    private static int MEDIATION_INITIALIZE_TIMEOUT = 10000;
    /**
     * Timeout runnable for the current init round. It is kept so that a repeated init response, or
     * onDestroy, can remove the pending post.
     */
    private Runnable initRunnable;

    private CentralProcessor(){

    }
    /**
     * Returns the fullscreen translucent theme only when the context is an Activity whose window
     * has FLAG_FULLSCREEN set. A non-Activity context throws ClassCastException in the cast; the
     * exception is caught and the plain translucent theme is returned.
     */
    private static int getDialogStyle(Context context) {
        try {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            // The mask isolates the fullscreen bit, so other window flags set alongside it do not
            // change the result.
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            }
        } catch (Exception e) {
            // Context not inside an Activity.
        }
        // Default Dialog theme
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    /**
     * Double-checked locking on the class, over a volatile field, gives concurrent first callers a
     * single handler. The handler is bound to the main looper, so the timeout runnable posted
     * through it runs on the UI thread. After onDestroy nulls the field, the next call builds a
     * new handler.
     */
    private Handler getInitHandler() {
        if (initHandler == null) {
            synchronized (CentralProcessor.class) {
                if (initHandler == null) {
                    initHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return initHandler;
    }

    /**
     * Shows the support dialog using the theme from getDialogStyle. isFullWidth is true exactly
     * when that theme is the fullscreen one, and isLand follows the current orientation. Any
     * failure while building or showing the dialog is printed and swallowed.
     */
    public static void openRewardVideoCSPage(Activity context, String userId){
        try {
            int fullyStyle = getDialogStyle(context);
            boolean isFullWidth = fullyStyle == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            boolean isLand = false;
            Configuration config = context.getResources().getConfiguration();
            if( config != null ){
                isLand = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            RewardVideoCsDialog dialog = new RewardVideoCsDialog(context, fullyStyle, isLand, isFullWidth, userId);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogEnable(boolean logEnable) {
        // Log.d prints whatever the SDK logger's state is, so switching logging off is still
        // recorded once.
        Log.d("AdPopcornSSP", "setLogEnable : " + logEnable);
        APSSPLogger.setDebugActivated(logEnable);
    }

    /**
     * Builds the instance lazily. After onDestroy, the next call builds a fresh one with default
     * fields that must be initialized again.
     */
    public static CentralProcessor getInstance(){
        if( sInstance == null ){
            sInstance = new CentralProcessor();
        }

        return sInstance;
    }

    /**
     * Creates an empty parameter object on demand, so callers never get null. If this getter
     * created the object before init ran, init reuses it and fills in the app key and market.
     */
    public SspParameter getAdPopcornSSPParameter() {
        if(mAdPopcornSSPParameter == null) {
            mAdPopcornSSPParameter = new SspParameter();
        }
        return mAdPopcornSSPParameter;
    }

    /**
     * Created on demand. onDestroy drops it, so a later call builds a new controller.
     */
    public AdPopcornSSPNetController getAdPopcornSSPNetController() {
        if(mAdPopcornSSPNetController == null) {
            mAdPopcornSSPNetController = new AdPopcornSSPNetController();
        }
        return mAdPopcornSSPNetController;
    }

    /**
     * Returns null both before init has set the reference and after the referenced context has
     * been garbage collected.
     */
    private Context getContext(){
        if (contextRef != null){
            return contextRef.get();
        }
        return null;
    }

    /**
     * Reads the stored id on each call when a context is available and updates the usn field as a
     * side effect. Without a context, or if the read fails, it returns the last cached value,
     * which starts empty.
     */
    public String getUserId(){
        try {
            Context context = this.getContext();
            if (context != null){
                //sharedpreference 에서 유저정보 가져온다.
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                this.usn = spr.getString("ssp_usn", "");
            }
        }catch (Exception e)
        {
        }
        APSSPLogger.i(Thread.currentThread(), "getUserId : " + this.usn);

        return this.usn;
    }

    /**
     * Uses the passed context, so it works before init. commit writes synchronously, so the next
     * getUserId reads the new id; the usn field itself changes only on that next read.
     */
    public void setUserId(Context context, String id) {
        try {
            APSSPLogger.i(Thread.currentThread(), "setUserId : " + id);
            //sharedpreference 에 유저정보 저장한다.
            SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
            edit.putString("ssp_usn", id);
            edit.commit();
        }catch (Exception e)
        {
        }
    }

    /**
     * Synchronized on this instance, the same monitor held by both advertising-id notification
     * paths while they drain the list. Duplicates are ignored. A listener added after the check
     * has finished stays in the list, because only those two paths call onDone; callers can test
     * isGettingAdidComplete first.
     */
    public synchronized void setAdidCheckListener(AnonymousListener listener) {
        if(mAdidCheckListeners == null) {
            mAdidCheckListeners = new ArrayList<>();
        }
        if(!mAdidCheckListeners.contains(listener)) {
            mAdidCheckListeners.add(listener);
        }
    }

    public boolean isGettingAdidComplete() {
        return isAdidChecked;
    }

    /**
     * Registers a live ad so destroyAllAdView can tear it down later. The list is created on first
     * use, and an ad already present (by equals) is not added twice. The add methods for the other
     * ad types below follow the same rules.
     */
    public void addBannerAd(AdPopcornSSPBannerAd ad){
        try {
            if (this.bannerAdList == null){
                this.bannerAdList = new ArrayList<AdPopcornSSPBannerAd>();
            }

            if (!this.bannerAdList.contains(ad)){
                this.bannerAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns early when no ad of this type was ever registered. Removing an ad that is not in the
     * list leaves the list unchanged. The other remove methods behave the same way.
     */
    public void removeBannerAd(AdPopcornSSPBannerAd ad){
        try {
            if (this.bannerAdList == null){
                return;
            }

            this.bannerAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addNativeAd(AdPopcornSSPNativeAd ad){
        try {
            if (this.nativeAdList == null){
                this.nativeAdList = new ArrayList<AdPopcornSSPNativeAd>();
            }

            if (!this.nativeAdList.contains(ad)){
                this.nativeAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeNativeAd(AdPopcornSSPNativeAd ad){
        try {
            if (this.nativeAdList == null){
                return;
            }

            this.nativeAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addNativeAdView(AdPopcornSSPNativeAdView ad){
        try {
            if (this.nativeAdViewList == null){
                this.nativeAdViewList = new ArrayList<AdPopcornSSPNativeAdView>();
            }

            if (!this.nativeAdViewList.contains(ad)){
                this.nativeAdViewList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeNativeAdView(AdPopcornSSPNativeAdView ad){
        try {
            if (this.nativeAdViewList == null){
                return;
            }

            this.nativeAdViewList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addOneStoreAd(OneStoreAd ad){
        try {
            if (this.oneStoreAdList == null){
                this.oneStoreAdList = new ArrayList<OneStoreAd>();
            }

            if (!this.oneStoreAdList.contains(ad)){
                this.oneStoreAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeOneStoreAd(OneStoreAd ad){
        try {
            if (this.oneStoreAdList == null){
                return;
            }

            this.oneStoreAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addInterstitialAd(AdPopcornSSPInterstitialAd ad){
        try {
            if (this.adPopcornSSPInterstitialAdList == null){
                this.adPopcornSSPInterstitialAdList = new ArrayList<AdPopcornSSPInterstitialAd>();
            }

            if (!this.adPopcornSSPInterstitialAdList.contains(ad)){
                this.adPopcornSSPInterstitialAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void addRewardVideoAd(AdPopcornSSPRewardVideoAd ad){
        try {
            if (this.rewardVideoAdList == null){
                this.rewardVideoAdList = new ArrayList<AdPopcornSSPRewardVideoAd>();
            }

            if (!this.rewardVideoAdList.contains(ad)){
                this.rewardVideoAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void addInterstitialVideoAd(AdPopcornSSPInterstitialVideoAd ad){
        try {
            if (this.interstitialVideoAdList == null){
                this.interstitialVideoAdList = new ArrayList<AdPopcornSSPInterstitialVideoAd>();
            }

            if (!this.interstitialVideoAdList.contains(ad)){
                this.interstitialVideoAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeInterstitialVideoAd(AdPopcornSSPInterstitialVideoAd ad){
        try {
            if (this.interstitialVideoAdList == null){
                return;
            }

            this.interstitialVideoAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void removeRewardVideoAd(AdPopcornSSPRewardVideoAd ad){
        try {
            if (this.rewardVideoAdList == null){
                return;
            }

            this.rewardVideoAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPCustomAd(AdPopcornSSPCustomAd ad){
        try {
            if (this.adPopcornSSPCustomAdList == null){
                this.adPopcornSSPCustomAdList = new ArrayList<AdPopcornSSPCustomAd>();
            }

            if (!this.adPopcornSSPCustomAdList.contains(ad)){
                this.adPopcornSSPCustomAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPCustomAd(AdPopcornSSPCustomAd ad){
        try {
            if (this.adPopcornSSPCustomAdList == null){
                return;
            }

            this.adPopcornSSPCustomAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPModalAd(AdPopcornSSPModalAd ad){
        try {
            if (this.adPopcornSSPModalAdList == null){
                this.adPopcornSSPModalAdList = new ArrayList<AdPopcornSSPModalAd>();
            }

            if (!this.adPopcornSSPModalAdList.contains(ad)){
                this.adPopcornSSPModalAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPModalAd(AdPopcornSSPModalAd ad){
        try {
            if (this.adPopcornSSPModalAdList == null){
                return;
            }

            this.adPopcornSSPModalAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPContentsAd(AdPopcornSSPContentsAd ad){
        try {
            if (this.adPopcornSSPContentsAdList == null){
                this.adPopcornSSPContentsAdList = new ArrayList<AdPopcornSSPContentsAd>();
            }

            if (!this.adPopcornSSPContentsAdList.contains(ad)){
                this.adPopcornSSPContentsAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPContentsAd(AdPopcornSSPContentsAd ad){
        try {
            if (this.adPopcornSSPContentsAdList == null){
                return;
            }

            this.adPopcornSSPContentsAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPPopContentsAd(AdPopcornSSPPopContentsAd ad){
        try {
            if (this.adPopcornSSPPopContentsAdList == null){
                this.adPopcornSSPPopContentsAdList = new ArrayList<AdPopcornSSPPopContentsAd>();
            }

            if (!this.adPopcornSSPPopContentsAdList.contains(ad)){
                this.adPopcornSSPPopContentsAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPPopContentsAd(AdPopcornSSPPopContentsAd ad){
        try {
            if (this.adPopcornSSPPopContentsAdList == null){
                return;
            }

            this.adPopcornSSPPopContentsAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPVideoMixAd(AdPopcornSSPVideoMixAd ad){
        try {
            if (this.adPopcornSSPVideoMixAdListAd == null){
                this.adPopcornSSPVideoMixAdListAd = new ArrayList<AdPopcornSSPVideoMixAd>();
            }

            if (!this.adPopcornSSPVideoMixAdListAd.contains(ad)){
                this.adPopcornSSPVideoMixAdListAd.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPVideoMixAd(AdPopcornSSPVideoMixAd ad){
        try {
            if (this.adPopcornSSPVideoMixAdListAd == null){
                return;
            }

            this.adPopcornSSPVideoMixAdListAd.remove(ad);
        }catch (Exception e){

        }
    }

    public void addSplashAd(AdPopcornSSPSplashAd ad){
        try {
            if (this.splashAdList == null){
                this.splashAdList = new ArrayList<AdPopcornSSPSplashAd>();
            }

            if (!this.splashAdList.contains(ad)){
                this.splashAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeSplashAd(AdPopcornSSPSplashAd ad){
        try {
            if (this.splashAdList == null){
                return;
            }

            this.splashAdList.remove(ad);
        }catch (Exception e){

        }
    }

    public void addAdPopcornSSPReactNativeAd(AdPopcornSSPReactNativeAd ad){
        try {
            if (this.adPopcornSSPReactNativeAdList == null){
                this.adPopcornSSPReactNativeAdList = new ArrayList<AdPopcornSSPReactNativeAd>();
            }

            if (!this.adPopcornSSPReactNativeAdList.contains(ad)){
                this.adPopcornSSPReactNativeAdList.add(ad);
            }
        }catch (Exception e){

        }
    }

    public void removeAdPopcornSSPReactNativeAd(AdPopcornSSPReactNativeAd ad){
        try {
            if (this.adPopcornSSPReactNativeAdList == null){
                return;
            }

            this.adPopcornSSPReactNativeAdList.remove(ad);
        }catch (Exception e){

        }
    }

    /**
     * Tears down every registered ad and empties each registry. Each ad type has its own try
     * block, so an exception from one type does not stop the types after it. Banner and custom ads
     * are stopped with stopAd; every other type is torn down with destroy.
     */
    public void destroyAllAdView(){
        try {
            if (this.bannerAdList != null){
                for (int i = 0; i < this.bannerAdList.size(); i++) {
                    this.bannerAdList.get(i).stopAd();
                }
                // The list is cleared after the loop rather than during it, so the index loop sees
                // a stable list while ads are torn down.
                this.bannerAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPInterstitialAdList != null){
                for (int i = 0; i < this.adPopcornSSPInterstitialAdList.size(); i++) {
                    this.adPopcornSSPInterstitialAdList.get(i).destroy();
                }
                this.adPopcornSSPInterstitialAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.rewardVideoAdList != null){
                for (int i = 0; i < this.rewardVideoAdList.size(); i++) {
                    this.rewardVideoAdList.get(i).destroy();
                }
                this.rewardVideoAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if(this.nativeAdList != null) {
                for(int i = 0; i < this.nativeAdList.size(); i++) {
                    this.nativeAdList.get(i).destroy();
                }
                this.nativeAdList.clear();
            }
        } catch (Exception e) {

        }

        try {
            if(this.nativeAdViewList != null) {
                for(int i = 0; i < this.nativeAdViewList.size(); i++) {
                    this.nativeAdViewList.get(i).destroy();
                }
                this.nativeAdViewList.clear();
            }
        } catch (Exception e) {

        }

        //OneStoreAd에 따른 destroy
        try {
            if (this.oneStoreAdList != null){
                for (int i = 0; i < this.oneStoreAdList.size(); i++) {
                    this.oneStoreAdList.get(i).destroy();
                }
                this.oneStoreAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.interstitialVideoAdList != null){
                for (int i = 0; i < this.interstitialVideoAdList.size(); i++) {
                    this.interstitialVideoAdList.get(i).destroy();
                }
                this.interstitialVideoAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPCustomAdList != null){
                for (int i = 0; i < this.adPopcornSSPCustomAdList.size(); i++) {
                    this.adPopcornSSPCustomAdList.get(i).stopAd();
                }
                this.adPopcornSSPCustomAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPReactNativeAdList != null){
                for (int i = 0; i < this.adPopcornSSPReactNativeAdList.size(); i++) {
                    this.adPopcornSSPReactNativeAdList.get(i).destroy();
                }
                this.adPopcornSSPReactNativeAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.splashAdList != null){
                for (int i = 0; i < this.splashAdList.size(); i++) {
                    this.splashAdList.get(i).destroy();
                }
                this.splashAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPModalAdList != null){
                for (int i = 0; i < this.adPopcornSSPModalAdList.size(); i++) {
                    this.adPopcornSSPModalAdList.get(i).destroy();
                }
                this.adPopcornSSPModalAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPContentsAdList != null){
                for (int i = 0; i < this.adPopcornSSPContentsAdList.size(); i++) {
                    this.adPopcornSSPContentsAdList.get(i).destroy();
                }
                this.adPopcornSSPContentsAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPPopContentsAdList != null){
                for (int i = 0; i < this.adPopcornSSPPopContentsAdList.size(); i++) {
                    this.adPopcornSSPPopContentsAdList.get(i).destroy();
                }
                this.adPopcornSSPPopContentsAdList.clear();
            }
        }catch (Exception e){

        }

        try {
            if (this.adPopcornSSPVideoMixAdListAd != null){
                for (int i = 0; i < this.adPopcornSSPVideoMixAdListAd.size(); i++) {
                    this.adPopcornSSPVideoMixAdListAd.get(i).destroy();
                }
                this.adPopcornSSPVideoMixAdListAd.clear();
            }
        }catch (Exception e){

        }
    }

    /**
     * Full teardown covering file caches, listeners, parameters, ads, shared managers, the init
     * handler and the singleton itself. The context is read once at the start and reused by both
     * cache-clearing steps. Afterwards the next getInstance returns a new instance, which needs
     * init again.
     */
    public void onDestroy(){
        try {
            APSSPLogger.i(Thread.currentThread(), "AdPopcornSSP onDestroy");

            final Context context = this.getContext();
            if (context != null) {
                AdPopcornSSPDownloader.clearImageCache(context);
                AdPopcornSSPDownloader.deleteVideoCache(context);
            }

            // Uses the same monitor as setAdidCheckListener, so a registration cannot interleave
            // with the clear.
            synchronized (this) {
                if (this.mAdidCheckListeners != null) {
                    this.mAdidCheckListeners.clear();
                    this.mAdidCheckListeners = null;
                }
            }

            if (this.internalSdkInitListener != null) {
                this.internalSdkInitListener = null;
            }

            if (this.mAdPopcornSSPParameter != null) {
                this.mAdPopcornSSPParameter.clear();
                this.mAdPopcornSSPParameter = null;
            }
            // Resetting the flag lets a later init on this same object start a new advertising-id
            // thread, because init starts one only while this flag is false.
            this.isAdidChecked = false;

            if (this.mAdPopcornSSPNetController != null) {
                this.mAdPopcornSSPNetController = null;
            }

            destroyAllAdView();

            SspCacheManager.getInstance().reset();

            SspSessionManager.getInstance().reset();

            SspStateManager.getInstance().reset();
            
            if (context != null) {
                SspCacheCleaner.clean(context);
            }

            MediationInitManager.getInstance().destroy();
            ViewAbilityService.getInstance().clearAll();

            // destroy initHandler
            if (initHandler != null) {
                // Removing the stored runnable, then every pending message, keeps a queued timeout
                // from calling checkMediationInitialized after teardown. Nulling the static
                // handler lets getInitHandler build a fresh one.
                if (this.initRunnable != null) {
                    initHandler.removeCallbacks(initRunnable);
                    initRunnable = null;
                }
                initHandler.removeCallbacksAndMessages(null);
                initHandler = null;            
            }

            if(sInstance != null) {
                sInstance = null;
            }
        } catch (Throwable t) {
            APSSPLogger.exception(Thread.currentThread(), t);
        }

        // Placed outside the try, so the flag is cleared even when an earlier teardown step
        // throws.
        isSdkInitialized = false;
    }

    /**
     * Persists the consent flag only when a context is reachable, but always updates the in-memory
     * copy. getGdprAvailable returns that copy when it has no context.
     */
    public void gdprConsentAvailable(boolean available){
        try {
            Context context = this.getContext();
            APSSPLogger.i(Thread.currentThread(), "context : " +context+", gdprConsentAvailable : " + available);

            if (context != null){
                //sharedpreference 에 gdpr 동의정보 저장한다.
                SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                edit.putBoolean("ssp_gdpr_consent", available);
                edit.commit();
            }
        }catch (Exception e){

        }
        this.gdprAvailable = available;
    }

    /**
     * The stored value wins whenever a context exists, defaulting to true when nothing was saved.
     * Otherwise the cached field is returned unchanged.
     */
    public boolean getGdprAvailable(){
        try {
            Context context = this.getContext();
            APSSPLogger.i(Thread.currentThread(), "context : " +context+", getGdprAvailable : " + this.gdprAvailable);

            if (context != null){
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                this.gdprAvailable = spr.getBoolean("ssp_gdpr_consent", true);
            }
        }catch (Exception e)
        {
        }

        return this.gdprAvailable;
    }

    public IRewardAdEventCallbackListener getRewardAdPlusEventListener() {
        return rewardAdPlusEventListener;
    }

    public void setRewardAdPlusEventListener(IRewardAdEventCallbackListener rewardAdPlusEventListener) {
        this.rewardAdPlusEventListener = rewardAdPlusEventListener;
    }

    //global
    public void openRewardAdPlusPage(final Context context,String currentStatus) {
        // Continues only when currentStatus is null or exactly "1.5"; any other status returns
        // without action. The query carries the app key, the encoded media name, the encoded user
        // id, the SDK version and the advertising id, which is empty when no parameter object
        // exists. Every error is swallowed silently.
        try {
            if(!(currentStatus == null || currentStatus.equals("1.5"))){
                return;
            }

            String userId = CentralProcessor.getInstance().getUserId();
            String adid = "";

            if(mAdPopcornSSPParameter != null) {
                adid = mAdPopcornSSPParameter.getAdid();
            }

            String parameters = String.format("media_key=%s&media_name=%s&usn=%s&sdk_version=%s&adid=%s"
                    , mAdPopcornSSPParameter.getAppKey()
                    , StringUtil.encodeQueryParam(MediaNameProvider.getMediaName(context))
                    , StringUtil.encodeQueryParam(userId)
                    , AdPopcornSSPUpdateLog.SDK_VERSION_NUM
                    , adid);

            // The activity receives the full address, the fixed base plus this query, through the
            // reward_plus_url extra.
            Intent intent = new Intent(context, AdPopcornSSPRewardAdPlusPageActivity.class).putExtra("reward_plus_url", AdPopcornSSPURLConfig.REWARD_AD_PLUS_GLOBAL_URL + parameters);

            // On Android, starting an activity from a non-Activity context requires
            // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the page in the caller's task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

            // The close listener is registered after the page starts. On close it forwards to
            // whatever reward-ad-plus listener is set at that moment, then removes itself.
            PageEventManager.getInstance().setListener(new SafeRewardAdPlusSettingPageEventListener(this));
        }catch (Throwable t){

        }
    }

    @Deprecated
    public void getRewardPlusUserSetting(final IRewardPlusSettingEventCallbackListener getUserSettingListener) {
        try {
            // Called for its side effect: it refreshes the usn field that the next line appends to
            // the setting key.
            CentralProcessor.getInstance().getUserId();

            boolean useNpay = CentralProcessor.getInstance().getRewardPlusSettingValue("reward_plus_use_state_" + usn) == 1;
            APSSPLogger.i(Thread.currentThread(), "getRewardPlusUserSetting  useNPay : " + useNpay);
            if (useNpay) {
                final Context context = this.getContext();
                if (context != null) {
                    JSONObject reqObject = new JSONObject();

                    CentralProcessor.getInstance().getAdPopcornSSPNetController().sendRewardPlusRequest(context, AdPopcornSSPNetController.RequestType.NPAY_GET_USER, reqObject, new SafeDeprecatedRewardPlusUserSettingNetCallback(getUserSettingListener));
                }
            } else {
                if (getUserSettingListener != null) {
                    getUserSettingListener.OnRewardPlusUserSettingInfo("", 0, 0);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            if (getUserSettingListener != null) {
                getUserSettingListener.OnRewardPlusUserSettingInfo("", 0, 0);
            }
        }
    }

    /**
     * Returns -1 when the key is missing, when no context is reachable, or on a read error, so
     * callers can tell an unset value from a stored zero.
     */
    public int getRewardPlusSettingValue(String key) {
        int value = -1;
        try {
            Context context = this.getContext();
            if (context != null) {
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                value = spr.getInt(key, -1);
            }

        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Uses commit, which writes to disk before returning. The string variant below uses apply,
     * which updates memory at once and writes in the background. Both are visible to the next read
     * in this process.
     */
    public void setRewardPlusSettingValue(String key, int value) {
        try {
            Context context = this.getContext();
            if (context != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                edit.putInt(key, value).commit();
            }


        } catch (Exception e) {
        }
    }

    /**
     * String counterpart of getRewardPlusSettingValue. It returns an empty string when the key is
     * missing or no context is reachable.
     */
    public String getRewardPlusSettingSValue(String key) {
        String value = "";
        try {
            Context context = this.getContext();
            if (context != null) {
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                value = spr.getString(key, "");
            }

        } catch (Exception e) {
        }

        return value;
    }

    public void setRewardPlusSettingSValue(String key, String value) {
        try {
            Context context = this.getContext();
            if (context != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                edit.putString(key, value).apply();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Walks the network-to-version map from the init response and logs each network whose value
     * equals 30 as an incompatible adapter. Codes that fromCode cannot map are skipped. Nothing
     * happens when the model or its map is absent.
     */
    private void updateAdapterCompatibility() {
        if (adPopcornSSPInitInfoModel == null || adPopcornSSPInitInfoModel.getNetworkVersionCheckMap() == null) {
            return;
        }

        for (Map.Entry<Integer, Integer> versionData : adPopcornSSPInitInfoModel.getNetworkVersionCheckMap().entrySet()) {
            int networkCode = versionData.getKey();
            int adapterVer = versionData.getValue();

            if (adapterVer == 30) {
                AdPopcornSSPConstant.AD_NETWORK mediation = AdPopcornSSPConstant.AD_NETWORK.fromCode(networkCode);
                if (mediation != null) {
                    MediationLogger.logIncompatibleAdapter(mediation.getValue(), null);
                }
            }
        }
    }

    /**
     * 어댑터 버전 수집 및 처리 작업
     */
    private void collectAndLogAdapterVersions() {
        // Instantiates each listed adapter to read its SDK and adapter versions. It writes an
        // aligned text report to the log, reports each result to MediationLogger, and builds a
        // JSON object that is stored on the parameter object for later requests. Errors outside
        // the per-adapter try are swallowed, and in that case the JSON is not stored.
        try {
            APSSPLogger.i(Thread.currentThread(), "Collecting adapter SDK versions for AdInspector...");
            
            // JSONObject 구성
            JSONObject networkVersions = new JSONObject();

            StringBuilder versionLog = new StringBuilder();
            versionLog.append("\n[Adapter SDK Versions]");

            // 검사할 Adapter 목록
            AdPopcornSSPConstant.AD_NETWORK[] adapters = new AdPopcornSSPConstant.AD_NETWORK[] {
                    AdPopcornSSPConstant.AD_NETWORK.ADFIT,
                    AdPopcornSSPConstant.AD_NETWORK.ADMOB,
                    AdPopcornSSPConstant.AD_NETWORK.ADOP,
                    AdPopcornSSPConstant.AD_NETWORK.ADFORUS,
                    AdPopcornSSPConstant.AD_NETWORK.APPLOVIN,
                    AdPopcornSSPConstant.AD_NETWORK.APPLOVIN_MAX_DYNAMIC_BID,
                    AdPopcornSSPConstant.AD_NETWORK.CAULY,
                    AdPopcornSSPConstant.AD_NETWORK.COUPANG,
                    AdPopcornSSPConstant.AD_NETWORK.COUPANG_CPM,
                    AdPopcornSSPConstant.AD_NETWORK.FAN,
                    AdPopcornSSPConstant.AD_NETWORK.FYBER,
                    AdPopcornSSPConstant.AD_NETWORK.GAM,
                    AdPopcornSSPConstant.AD_NETWORK.MEZZOMEDIA,
                    AdPopcornSSPConstant.AD_NETWORK.MINTEGRAL,
                    AdPopcornSSPConstant.AD_NETWORK.MOBON,
                    AdPopcornSSPConstant.AD_NETWORK.LORRERA,
                    AdPopcornSSPConstant.AD_NETWORK.NAM,
                    AdPopcornSSPConstant.AD_NETWORK.PANGLE,
                    AdPopcornSSPConstant.AD_NETWORK.UNITY_ADS,
                    AdPopcornSSPConstant.AD_NETWORK.VUNGLE,
                    AdPopcornSSPConstant.AD_NETWORK.INMOBI,
                    AdPopcornSSPConstant.AD_NETWORK.MAIO,
                    AdPopcornSSPConstant.AD_NETWORK.MOLOCO
            };

            // Each adapter has its own try, so a missing adapter class or a failing version call
            // marks only that entry Not Found and the loop continues.
            for (AdPopcornSSPConstant.AD_NETWORK adapter : adapters) {
                try {
                    // 어댑터 클래스 동적 로드
                    com.igaworks.ssp.common.adapter.BaseMediationAdapter adapterInstance = adapter.makeAdapter();
                    if (adapterInstance != null) {
                        // 각 어댑터의 getSDKVersion() 호출
                        String sdkVersion = adapterInstance.getSDKVersion();
                        // 각 어댑터의 getAdapterVersion() 호출
                        String adapterVersion = adapterInstance.getAdapterVersion();
                        String adapterName = adapter.getValue();
                        String adapterCode = String.valueOf(adapter.getCode());
                        if (sdkVersion != null && !sdkVersion.equals("N/A")) {
                            // %-20s left-aligns the name in a 20-character column, so the version
                            // values line up in the log.
                            versionLog.append(String.format("\n%-20s : %s", adapterName, sdkVersion));
                            MediationLogger.logAdapterVersion(adapterName, sdkVersion, adapterVersion);
                            // JSONObject에 추가 (adapterCode : { sdk : sdkVersion, adapter : adapterVersion })
                            JSONObject versionData = new JSONObject();
                            versionData.put("sdk", sdkVersion);
                            versionData.put("adapter", adapterVersion);
                            networkVersions.put(adapterCode, versionData);
                        } else {
                            versionLog.append(String.format("\n%-20s : %s", adapterName, "N/A"));
                            MediationLogger.logAdapterVersion(adapterName, "확인 불가", adapterVersion);
                        }
                    } else {
                        String adapterName = adapter.getValue();
                        versionLog.append(String.format("\n%-20s : Not Found", adapterName));
                        MediationLogger.logAdapterNotFound(adapterName);
                    }
                } catch (Throwable e) {
                    // 클래스가 없거나 메서드 호출 실패 시 표시
                    String adapterName = adapter.getValue();
                    versionLog.append(String.format("\n%-20s : Not Found", adapterName));
                    MediationLogger.logAdapterNotFound(adapterName);
                }
            }

            // 로그 출력
            APSSPLogger.i(Thread.currentThread(), versionLog.toString());

            APSSPLogger.i(Thread.currentThread(), "Adapter SDK version collection completed");
            
            // SspParameter에 저장 (다른 API 호출 시 포함하기 위해)
            if (mAdPopcornSSPParameter != null) {
                mAdPopcornSSPParameter.setNetworkVersions(networkVersions);
            }
            APSSPLogger.i(Thread.currentThread(), "Network versions cached for API params");
        } catch (Throwable t) {
        }
    }

    /**
     * Entry point with a completion callback. It returns early when the SDK is already initialized
     * and no app key is given. Otherwise it resets the init manager, runs init and records adapter
     * versions. It then either reports completion at once or reloads the UID identifier and sends
     * the server init request, which continues in SafeInitNetCallback. The new listener replaces
     * the old one even on the early-return path.
     */
    public void initWithListener(Context context, String appKey, SdkInitListener sdkInitListener) {
        this.internalSdkInitListener = sdkInitListener;
        
        // isSdkInitialized가 true인 경우, appKey가 변경되지 않았으면 즉시 리턴
        if (isSdkInitialized && StringUtil.isReallyNull(appKey)) {
            if (this.internalSdkInitListener != null) {
                this.internalSdkInitListener.onInitializationFinished();
            }
            return;
        }

        SspInitManager.getInstance().reset();

        this.init(context, appKey);

        // Collect and log adapter versions immediately after init
        this.collectAndLogAdapterVersions();
        
        // isSdkInitialized is set only by checkMediationInitialized, so this branch runs when an
        // earlier round already finished and a new app key was passed; init has only swapped in
        // the key.
        if (isSdkInitialized) {
            if (this.internalSdkInitListener != null) {
                this.internalSdkInitListener.onInitializationFinished();
            }
        } else {
            // Passing isInitiating true ignores the type and the null identifier and reloads the
            // saved pair. A UID request is sent only if a non-empty identifier was saved.
            this.setUIDIdentifier(context, 0, null, true);
            getAdPopcornSSPNetController().sendInitialize(context, getAdPopcornSSPParameter().getAppKey(), new SafeInitNetCallback(this, context));
        }
    }

    /**
     * Prepares parameter state once per instance. If a parameter object with a non-empty app key
     * exists, it only swaps in the given key (when non-null) and returns, skipping teardown and
     * the advertising-id step. Otherwise it tears down registered ads, resets the cache,
     * configures logging and display scale, resolves app key and market, and starts the
     * advertising-id thread.
     */
    public void init(Context context, String appKey){
        if (this.mAdPopcornSSPParameter != null && StringUtil.isReallyNotNull(this.mAdPopcornSSPParameter.getAppKey())){
            if (appKey != null){
                this.mAdPopcornSSPParameter.setAppKey(appKey);
            }
            return;
        }

        this.destroyAllAdView();

        //Reset Cache Manager
        SspCacheManager.getInstance().reset();

        APSSPLogger.init(context, "com.igaworks.ssp", /*clearFileSpec*/false);
        APSSPLogger.setCommonLogTag("AdPopcornSSP");

        DisplayUtil.initScale(context);
        DisplayUtil.setStandardScale(1);

        String market = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                ai.metaData = new Bundle();
            }
            // Manifest meta-data overrides the argument, checked through three keys in this order;
            // the first key present wins. Concatenating with an empty string turns non-string
            // meta-data values, such as numbers, into text.
            if (ai.metaData.containsKey("adpopcorn_ssp_app_key")) {
                appKey = "" + ai.metaData.get("adpopcorn_ssp_app_key");
            } else if (ai.metaData.containsKey("adpopcorn_app_key")) {
                appKey = "" + ai.metaData.get("adpopcorn_app_key");
            } else if (ai.metaData.containsKey("igaworks_app_key")) {
                appKey = "" + ai.metaData.get("igaworks_app_key");
            } else {
                // With no manifest key, a non-empty argument is saved for later launches, and a
                // null or empty argument falls back to the last saved key, which may be null.
                // Example: init with "abc" saves it, and a later init with null restores "abc".
                try{
                    SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);

                    if (appKey != null && appKey.length() > 0){
                        SharedPreferences.Editor spe = spr.edit();
                        spe.putString("adpopcorn_custom_appkey", appKey);
                        spe.commit();
                    }else{
                        appKey = spr.getString("adpopcorn_custom_appkey", null);
                    }
                }catch (Exception e){
                    appKey = null;
                }
            }

            // Market comes from meta-data when present and otherwise takes a fixed default. If the
            // meta-data cannot be read at all, the outer catch leaves market null.
            try {
                if (ai.metaData.containsKey("igaworks_market_info")) {
                    market = "" + ai.metaData.get("igaworks_market_info");
                } else {
                    market = "google";
                }
            } catch (Exception e) {
                APSSPLogger.exception(Thread.currentThread(), e);
            }
        } catch (Exception e) {
            // The app key cannot be resolved when the package meta-data cannot be read.
            APSSPLogger.exception(Thread.currentThread(), e);
            appKey = null;
        }

        if (this.mAdPopcornSSPParameter == null) {
            this.mAdPopcornSSPParameter = new SspParameter();
        }

        if (this.mAdPopcornSSPNetController == null) {
            this.mAdPopcornSSPNetController = new AdPopcornSSPNetController();
        }

        // Both values are set even when null, overwriting earlier values on a reused parameter
        // object.
        this.mAdPopcornSSPParameter.setAppKey(appKey);
        this.mAdPopcornSSPParameter.setMarket(market);

        Log.d("AdPopcornSSP", "Initialize SSP SDK " + AdPopcornSSPUpdateLog.SDK_VERSION + ", appKey : " + this.mAdPopcornSSPParameter.getAppKey());

        // The thread receives the application context rather than the caller's, so a short-lived
        // Activity is not tied to the lookup. This is the only place contextRef is assigned.
        if (!isAdidChecked) {
            AdidThread adidThread = new AdidThread(context.getApplicationContext());
            adidThread.start();
            contextRef = new WeakReference<>(context);
        }
    }

    /**
     * adid 가져오는 스레드
     */
    public class AdidThread extends Thread {
        /**
         * Weak, so the background thread does not keep the context alive. A collected context
         * passes null to the calls below.
         */
        private WeakReference<Context> mContextRef;

        public AdidThread(Context context) {
            super();
            mContextRef = new WeakReference<>(context);
        }

        /**
         * Handles three cases. With no parameter object, it runs init again. With an empty
         * advertising id, it asks AdInfoLoader and finishes in SafeADIDCallbackListener. With an
         * id already present, it marks the check done and notifies waiting listeners here.
         */
        public void run() {
            try {
                /* Check ad id */
                if (mAdPopcornSSPParameter == null) {
                    // Re-enters init with a null key, so init resolves the key from meta-data or
                    // the saved preference.
                    init(mContextRef.get(), null);
                } else if (!StringUtil.isReallyNotNull(mAdPopcornSSPParameter.getAdid())) {
                    // The lookup finishes asynchronously in SafeADIDCallbackListener, which holds
                    // this instance only weakly.
                    AdInfoLoader.getInstance(mContextRef.get()).requestAdInfo(mContextRef.get(), new SafeADIDCallbackListener(CentralProcessor.this));
                } else {
                    APSSPLogger.d(Thread.currentThread(), "Already Loaded AdInfo onResult, Ad Id : " + mAdPopcornSSPParameter.getAdid());
                    // Holds the same instance monitor as setAdidCheckListener, so a listener
                    // cannot be added between the notify loop and the clear.
                    synchronized (CentralProcessor.this) {
                        isAdidChecked = true;
                        if (mAdidCheckListeners != null) {
                            for (AnonymousListener listener : mAdidCheckListeners) {
                                listener.onDone();
                            }
                            mAdidCheckListeners.clear();
                        }
                    }
                }
            } catch (Throwable t) {
                APSSPLogger.exception(Thread.currentThread(), t);
            }
        }
    }

    /**
     * Fetches reward-ad-plus limits. An empty placementId requests the whole-media summary keyed
     * by the app key; otherwise the single-placement summary is requested. Each path reports
     * through its own listener method, with false and zero values on network failure or parse
     * errors. Exceptions thrown while sending are printed and swallowed.
     */
    public void getRewardAdPlusUserStatus(final Context context, final String placementId, final IRewardAdPlusUserStatusCallbackListener statusListener) {
        try {
            CentralProcessor.getInstance().getUserId();
            if(StringUtil.isReallyNull(placementId)) {
                CentralProcessor.getInstance().getAdPopcornSSPNetController()
                        .sendRewardAdPlusSummary(context
                                , AdPopcornSSPNetController.RequestType.REWARD_AD_PLUS_MEDIA_SUMMARY
                                , mAdPopcornSSPParameter.getAppKey()
                                , new NetRequestListener() {
                                    @Override
                                    public void successListener(AdPopcornSSPNetController.RequestType requestType, String response, boolean isFail) {
                                        try {
                                            APSSPLogger.d(Thread.currentThread(), "getRewardAdPlusUserStatus successListener = " + response);
                                            JSONObject resJson = new JSONObject(response);
                                            List<RewardAdPlusPlacementStatusModel> statusModels = new ArrayList<>();
                                            int totalBoxCount = resJson.getInt("total_box_count");
                                            JSONObject limitJson = resJson.getJSONObject("limit_info");
                                            // The media result is reported only when limit_info
                                            // has at least one entry. Each model takes its id from
                                            // the entry's own placement_id field, not from the key
                                            // it is stored under.
                                            if (limitJson.length() > 0) {
                                                Iterator<String> placementIds = limitJson.keys();
                                                while (placementIds.hasNext()) {
                                                    JSONObject limitInfo = limitJson.getJSONObject(placementIds.next());
                                                    String placementId = limitInfo.getString("placement_id");
                                                    int currentCount = limitInfo.getInt("current");
                                                    int limitCount = limitInfo.getInt("limit");
                                                    statusModels.add(new RewardAdPlusPlacementStatusModel(placementId, currentCount, limitCount));
                                                }

                                                if (statusListener != null) {
                                                    boolean isSuccess = true;
                                                        statusListener.OnRewardAdPlusUserMediaStatus(isSuccess, totalBoxCount, statusModels);
                                                }
                                            }

                                        } catch (Exception e) {
                                            if (statusListener != null) {
                                                statusListener.OnRewardAdPlusUserMediaStatus(false, 0, null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void failListener(AdPopcornSSPNetController.RequestType requestType, String result, boolean isFail) {
                                        APSSPLogger.d(Thread.currentThread(), "getRewardAdPlusUserStatus failListener = " + result);
                                        if (statusListener != null) {
                                            statusListener.OnRewardAdPlusUserMediaStatus(false,0, null);
                                        }
                                    }
                                });
            } else {
                CentralProcessor.getInstance().getAdPopcornSSPNetController()
                        .sendRewardAdPlusSummary(context
                                , AdPopcornSSPNetController.RequestType.REWARD_AD_PLUS_PLACEMENT_SUMMARY
                                , placementId 
                                , new NetRequestListener() {
                                    @Override
                                    public void successListener(AdPopcornSSPNetController.RequestType requestType, String response, boolean isFail) {
                                        if (response == null || response.isEmpty()) {
                                            return;
                                        }
                                        try {
                                            APSSPLogger.d(Thread.currentThread(), "getRewardAdPlusUserStatus successListener = " + response);
                                            JSONObject resJson = new JSONObject(response);
                                            int currentCount = resJson.getInt("current");
                                            int limitCount = resJson.getInt("limit");

                                            if (statusListener != null) {
                                                boolean isSuccess = true;
                                                // The listener receives the limit before the current
                                                // count, the reverse of parse order. For example,
                                                // {"current":2,"limit":5} yields (true, placementId,
                                                // 5, 2).
                                                statusListener.OnRewardAdPlusUserPlacementStatus(isSuccess, placementId, limitCount, currentCount);
                                            }

                                        } catch (Exception e) {
                                            if (statusListener != null) {
                                                statusListener.OnRewardAdPlusUserPlacementStatus(false, placementId, 0 ,0);
                                            }
                                        }
                                    }

                                    @Override
                                    public void failListener(AdPopcornSSPNetController.RequestType requestType, String result, boolean isFail) {
                                        APSSPLogger.d(Thread.currentThread(), "getRewardAdPlusUserStatus failListener = " + result);
                                        if (statusListener != null) {
                                            statusListener.OnRewardAdPlusUserPlacementStatus(false, placementId, 0 ,0);
                                        }
                                    }
                                });
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the settings page query from values stored for the current user. The use flag is true
     * only when its stored value is 1. The notification flag is true unless its stored value is
     * exactly 0, so an unset value of -1 counts as enabled. The point count and daily cap pass -1
     * through when never stored.
     */
    private void openSetting(final Context context, IRewardPlusSettingPageCallbackListener settingPageCallbackListener){

        try {
            // These keys use the usn field. SafeRewardPlusSettingNetCallback calls getUserId
            // before this runs, so the field matches the id its values were saved under.
            boolean useNPay = CentralProcessor.getInstance().getRewardPlusSettingValue("reward_plus_use_state_" + usn)==1;
            boolean enableNotice = CentralProcessor.getInstance().getRewardPlusSettingValue("reward_plus_enable_notice_" + usn)!=0;
            String queryString = String.format("use_npay=%b&use_notification=%b&point_count=%d&daily_cap=%d&naver_id=%s&media_key=%s&media_name=%s&adid=%s",
                    useNPay, enableNotice,
                    CentralProcessor.getInstance().getRewardPlusSettingValue("reward_plus_apssp_daily_user_count_" + usn),
                    CentralProcessor.getInstance().getRewardPlusSettingValue("reward_plus_apssp_daily_user_limit_" + usn),
                    CentralProcessor.getInstance().getRewardPlusSettingSValue("reward_plus_apssp_npay_masking_id_" + usn),
                    mAdPopcornSSPParameter.getAppKey(),
                    StringUtil.encodeQueryParam(MediaNameProvider.getMediaName(context)),
                    mAdPopcornSSPParameter.getAdid());

            // The settings activity reads the full address, the fixed base plus this query, from
            // the reward_plus_url extra.
            final Intent intent = new Intent(context, AdPopcornSSPRewardPlusWebViewActivity.class).putExtra("reward_plus_url", AdPopcornSSPURLConfig.REWARD_PLUS_SETTING + queryString);

            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Registers a one-shot close handler that forwards to the caller's listener and then
            // clears itself from PageEventManager.
            PageEventManager.getInstance().setListener(new SafeRewardPlusSettingPageEventListener(settingPageCallbackListener));
        }catch (Throwable t){

        }
    }

    /**
     * Always fetches the user record first. SafeRewardPlusSettingNetCallback saves the returned
     * counters and then opens the page through openSetting. It opens the page even after a failed
     * or empty response, and the page then shows the previously stored values.
     */
    public void openRewardPlusSetting(final Context context, final IRewardPlusSettingPageCallbackListener settingPageCallbackListener) {
        try {
            JSONObject reqObject = new JSONObject();

            CentralProcessor.getInstance().getAdPopcornSSPNetController().sendRewardPlusRequest(context, AdPopcornSSPNetController.RequestType.NPAY_GET_USER, reqObject, new SafeRewardPlusSettingNetCallback(context, settingPageCallbackListener, this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was saved or no context is reachable.
     */
    public String getSavedDfnId(){
        String dfnId = null;
        try{
            Context context = this.getContext();
            if (context != null){
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                dfnId = spr.getString("adpopcorn_ssp_dfnid", null);
            }

        }catch (Exception e){

        }

        return dfnId;
    }

    /**
     * Records which advertising id the saved third-party id belongs to, and only when both a
     * context and a parameter object exist. The current advertising id is always written, even for
     * a null dfnId, so a null call rebinds the existing saved id to the current advertising id.
     */
    public void setThirdpartyIdMatchInfo(String dfnId){
        try {
            Context context = this.getContext();
            if (context != null && this.mAdPopcornSSPParameter != null){
                SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                edit.putString("adpopcorn_ssp_dfnid_match_adid", this.mAdPopcornSSPParameter.getAdid());

                if (dfnId != null){
                    edit.putString("adpopcorn_ssp_dfnid", dfnId);
                }

                edit.apply();
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns true only when the saved advertising id equals the given one character for
     * character. On a mismatch the saved advertising id is removed, because putString with null
     * removes the key, while the saved third-party id itself is kept.
     */
    public boolean getThirdpartyIdMatchInfo(String adid){
        try {
            Context context = this.getContext();
            if (context != null){
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                String matchedAdid = spr.getString("adpopcorn_ssp_dfnid_match_adid", null);
                if (matchedAdid != null && matchedAdid.contentEquals(adid)){
                    return true;
                }

                SharedPreferences.Editor edit = spr.edit();
                edit.putString("adpopcorn_ssp_dfnid_match_adid", null);
                edit.apply();
            }
        }catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Uses the passed context, so it works before init. The field is updated even if the write
     * fails.
     */
    public void tagForChildDirectedTreatment(Context context, boolean available) {
        try {
            APSSPLogger.i(Thread.currentThread(), "tagForChildDirectedTreatment : " + available);
            SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
            edit.putBoolean("ssp_tag_for_child", available);
            edit.commit();
        }catch (Exception e)
        {
        }

        this.tagForChild = available;
    }

    /**
     * The stored value wins when a context is reachable, defaulting to false. Otherwise the last
     * field value is returned.
     */
    public boolean getTagForChildDirectedTreatment(){
        try {
            Context context = this.getContext();
            if (context != null){
                SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                this.tagForChild = spr.getBoolean("ssp_tag_for_child", false);
            }
        }catch (Exception e)
        {
        }

        return this.tagForChild;
    }

    /**
     * Ignores the context argument and returns the flag set by checkMediationInitialized.
     */
    public boolean isInitialized(Context context) {
        return isSdkInitialized;
    }

    /**
     * Null input is ignored. A property is saved only when it holds a real value: year of birth
     * above 0, gender 0 or more, or a non-null string. A marker flag records that properties were
     * supplied. Skipped fields keep whatever value was saved earlier.
     */
    public void setUserProperties(AdPopcornSSPUserProperties adPopcornSSPUserProperties) {
        if (adPopcornSSPUserProperties == null)
            return;

        try {
            this.adPopcornSSPUserProperties = adPopcornSSPUserProperties;
            Context context = this.getContext();

            if (context != null){
                SharedPreferences.Editor edit = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                edit.putBoolean("adpopcorn_sdk_use_user_properties", true);

                int yob = adPopcornSSPUserProperties.yearOfBirth;
                if (yob > 0) {
                    edit.putInt("adpopcorn_sdk_yob", yob);
                }

                int gender = adPopcornSSPUserProperties.gender;
                if (gender >= 0) {
                    edit.putInt("adpopcorn_sdk_gender", gender);
                }

                String country = adPopcornSSPUserProperties.country;
                if (country != null) {
                    edit.putString("adpopcorn_sdk_country", country);
                }

                String language = adPopcornSSPUserProperties.language;
                if (language != null) {
                    edit.putString("adpopcorn_sdk_language", language);
                }

                edit.apply();
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Rebuilds the properties from preferences only when none are cached and the marker flag is
     * set. The read defaults, 0 and -1, fail the same checks used when saving, so unset fields
     * stay unset on the builder. The built object is cached, so later preference changes are not
     * re-read.
     */
    public AdPopcornSSPUserProperties getUserProperties() {
        try {
            if (this.adPopcornSSPUserProperties == null){
                Context context = this.getContext();
                if (context != null){
                    SharedPreferences spr = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                    boolean useUserProperties = spr.getBoolean("adpopcorn_sdk_use_user_properties", false);
                    if (useUserProperties){
                        int yob = spr.getInt("adpopcorn_sdk_yob", 0);
                        int gender = spr.getInt("adpopcorn_sdk_gender", -1);
                        String country = spr.getString("adpopcorn_sdk_country", null);
                        String language = spr.getString("adpopcorn_sdk_language", null);

                        AdPopcornSSPUserProperties.Builder builder = new AdPopcornSSPUserProperties.Builder();
                        if (yob > 0){
                            builder.yob(yob);
                        }
                        if (gender >= 0){
                            builder.gender(gender);
                        }
                        if (country != null){
                            builder.country(country);
                        }
                        if (language != null){
                            builder.language(language);
                        }
                        this.adPopcornSSPUserProperties = builder.build();
                    }
                }
            }
        }
        catch(Exception e) {

        }
        return this.adPopcornSSPUserProperties;
    }

    /**
     * Stores or restores the UID identifier and requests a UID token for it.
     */
    public void setUIDIdentifier(Context context, int identityType, String identifier, boolean isInitiating){
        // With isInitiating true, the arguments are ignored and the saved type and identifier are
        // loaded, defaulting to 0 and empty. Otherwise a non-null identifier replaces and saves
        // both values, and a null identifier keeps the current ones. A token request is sent only
        // when the resulting identifier is non-empty.
        try {
            APSSPLogger.i(Thread.currentThread(), "setUIDIdentifier : " + identityType + ", identifier : " + identifier + ", fromInit : " + isInitiating);
            //process data from init call, after loading cached data.
            if (isInitiating){
                SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
                this.uidIdentityType = pref.getInt("uid_identity_type", 0);
                this.uidIdentifier = pref.getString("uid_identifier", "");
            }else{
                if (identifier != null) {
                    this.uidIdentityType = identityType;
                    this.uidIdentifier = identifier;
                    SharedPreferences.Editor editor = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
                    editor.putInt("uid_identity_type", identityType);
                    editor.putString("uid_identifier", identifier);
                    editor.apply();
                }
            }

            if (StringUtil.isReallyNotNull(this.uidIdentifier)){
                getAdPopcornSSPNetController().sendUIDRequest(context, this.uidIdentityType, this.uidIdentifier, new SafeUIDCallback(this));
            }
        }catch (Exception e){}
    }

    /**
     * This method prepares stored mediation adapters.
     * When all the mediation adapters are finished preparing 'isSdkInitialized' will become true.
     * @param context context
     */
    private void initializeMediationAdapters(Context context) {
        // Each block resolves the network, creates its adapter, and casts it to the class named by
        // getMediationAdapterName. A missing class, a mismatched instance, or a null adapter
        // throws into the catch, which counts that network as done. checkValidMediation runs
        // before initializeSDK, so its failures are counted the same way.
        try {
            AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.ADMOB.getCode());
            BaseMediationAdapter adapter = network.makeAdapter();
            ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
            adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                    new SafeSdkInitListener(this, internalSdkInitListener));
        } catch (Throwable t) {
            checkMediationInitialized(internalSdkInitListener);
        }

        try {
            AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.FAN.getCode());
            BaseMediationAdapter adapter = network.makeAdapter();
            ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
            adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                    new SafeSdkInitListener(this, internalSdkInitListener));
        } catch (Throwable t) {
            checkMediationInitialized(internalSdkInitListener);
        }

        // Networks that need a third-party key from the init response are counted immediately when
        // the key is absent. The total can still reach the maximum without starting them.
        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("fyber_app_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.FYBER.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                // This and the other key-gated blocks pass an anonymous listener that calls
                // checkMediationInitialized on this instance directly. The other blocks pass
                // SafeSdkInitListener.
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        }
                );
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        try {
            AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.MEZZOMEDIA.getCode());
            BaseMediationAdapter adapter = network.makeAdapter();
            ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
            adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                    new SafeSdkInitListener(this, internalSdkInitListener));
        } catch (Throwable t) {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("mintegral_app_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.MINTEGRAL.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        try {
            AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.NAM.getCode());
            BaseMediationAdapter adapter = network.makeAdapter();
            ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
            adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                    new SafeSdkInitListener(this, internalSdkInitListener));
        } catch (Throwable t) {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("pangle_app_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.PANGLE.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("unity_game_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.UNITY_ADS.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("vungle_app_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.VUNGLE.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("inmobi_account_id") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.INMOBI.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        if (adPopcornSSPInitInfoModel != null && adPopcornSSPInitInfoModel.getThirdPartyKey("moloco_app_key") != null) {
            try {
                AdPopcornSSPConstant.AD_NETWORK network = AdPopcornSSPConstant.AD_NETWORK.fromCode(AdPopcornSSPConstant.AD_NETWORK.MOLOCO.getCode());
                BaseMediationAdapter adapter = network.makeAdapter();
                ((BaseMediationAdapter) Class.forName(network.getMediationAdapterName()).cast(adapter)).checkValidMediation();
                adapter.initializeSDK(context.getApplicationContext(), adPopcornSSPInitInfoModel,
                        new SdkInitListener() {
                            @Override
                            public void onInitializationFinished() {
                                checkMediationInitialized(internalSdkInitListener);
                            }
                        });
            } catch (Throwable t) {
                checkMediationInitialized(internalSdkInitListener);
            }
        } else {
            checkMediationInitialized(internalSdkInitListener);
        }

        // After the adapters start, media flagged as reward-ad-plus targets send one more init
        // request, whose placement list SafeRewardAdPlusCallback stores. That request does not
        // count toward initialization.
        APSSPLogger.i(Thread.currentThread(), "RewardAdPlus isRVPlusTargetMedia : " + adPopcornSSPInitInfoModel.isRVPlusTargetMedia());
        if(adPopcornSSPInitInfoModel.isRVPlusTargetMedia()){
            getAdPopcornSSPNetController().sendRewardAdPlusInitialize(
                    context, mAdPopcornSSPParameter.getAppKey(), new SafeRewardAdPlusCallback(this));
        }
    }

    /**
     * Counts one adapter report. The first time the count reaches the maximum while the SDK is not
     * yet initialized, it marks the SDK initialized and notifies the listener. Later reports keep
     * raising the count but never notify again. Example: the eleventh report moves the count from
     * 10 to 11 and completes init, and the timeout then finds nothing to do.
     */
    private void checkMediationInitialized(SdkInitListener sdkInitListener) {
        initializeCount++;

        if (!isSdkInitialized && initializeCount >= MEDIATION_INITIALIZE_MAX_COUNT) {
            isSdkInitialized = true;

            APSSPLogger.i(Thread.currentThread(), "AdPopcornSDK Mediation onInitializationFinished...");

            if (sdkInitListener != null){
                sdkInitListener.onInitializationFinished();
            }
        }
    }

    /**
     * Returns the integer list stored for this app key in the in-app bidding map. It returns null
     * when the map or the entry is absent; a null model throws inside the try and also yields
     * null.
     */
    public List<Integer> getInAppBiddingListInfo(String appKey) {
        try {
            if (adPopcornSSPInitInfoModel.getInAppBiddingHashMap() != null){
                APSSPLogger.i(Thread.currentThread(), "getInAppBiddingListInfo : " + adPopcornSSPInitInfoModel.getInAppBiddingHashMap().toString());
                return adPopcornSSPInitInfoModel.getInAppBiddingHashMap().get(appKey);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Reflects the list from the last successful reward-ad-plus init. Before that response the
     * list is empty, so every id returns false.
     */
    public boolean isRewardPlusAdPlacement(String placement_id) {
        try {
            if(rewardAdPlusPlacements != null && rewardAdPlusPlacements.contains(placement_id)) {
                return true;
            }
        } catch(Exception e) {

        }
        return false;
    }

    /**
     * Safe wrapper for SdkInitListener to prevent memory leaks
     */
    public static class SafeSdkInitListener implements SdkInitListener {
        private final WeakReference<CentralProcessor> processorRef;
        private final WeakReference<SdkInitListener> internalListenerRef;

        public SafeSdkInitListener(CentralProcessor processor, SdkInitListener internalListener) {
            this.processorRef = new WeakReference<>(processor);
            this.internalListenerRef = new WeakReference<>(internalListener);
        }

        @Override
        public void onInitializationFinished() {
            CentralProcessor processor = processorRef.get();
            SdkInitListener internalListener = internalListenerRef.get();
            
            if (processor == null) {
                return; // Processor has been garbage collected
            }
            
            // The internal listener may already be collected. The report still counts with a null
            // listener, so the total keeps advancing but no completion callback fires.
            processor.checkMediationInitialized(internalListener);
        }
    }

    /**
     * Safe wrapper for IRewardPlusSettingPageCallbackListener
     */
    public static class SafeRewardPlusSettingPageEventListener implements PageEventManager.PageEventListener {
        private final WeakReference<IRewardPlusSettingPageCallbackListener> listenerRef;

        public SafeRewardPlusSettingPageEventListener(IRewardPlusSettingPageCallbackListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onClose() {
            IRewardPlusSettingPageCallbackListener listener = listenerRef.get();
            if (listener != null) {
                listener.OnClosedSettingPage();
            }
            // Clearing after the forward makes the handler one-shot, so a later page close does
            // not reach this caller.
            PageEventManager.getInstance().clearListener();
        }
    }

    /**
     * Safe wrapper for ADIDCallbackListener
     */
    public static class SafeADIDCallbackListener implements AdInfoContainer.AdInfoCallback {
        private final WeakReference<CentralProcessor> processorRef;

        public SafeADIDCallbackListener(CentralProcessor processor) {
            this.processorRef = new WeakReference<>(processor);
        }

        @Override
        public void onResult(AdInfoContainer.AdInfo adInfo) {
            // A null adInfo still marks the check done and releases waiting listeners, leaving the
            // advertising id unchanged. The flag update and the listener drain run under the
            // processor's monitor, the same lock setAdidCheckListener uses.
            CentralProcessor processor = processorRef.get();
            if (processor == null) {
                return; // Processor has been garbage collected
            }
            
            if (adInfo != null) {
                // AdidThread requests the lookup only when the parameter object exists, so the
                // object is expected to be present here.
                processor.mAdPopcornSSPParameter.setAdid(adInfo.getId());
                processor.mAdPopcornSSPParameter.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
            }

            APSSPLogger.d(Thread.currentThread(), "AdInfo onResult, Ad Id : " + processor.mAdPopcornSSPParameter.getAdid());
            synchronized (processor) {
                processor.isAdidChecked = true;

                if (processor.mAdidCheckListeners != null) {
                    for (AnonymousListener listener : processor.mAdidCheckListeners) {
                        listener.onDone();
                    }
                    processor.mAdidCheckListeners.clear();
                }
            }
        }
    }

    /**
     * Safe wrapper for NetResponseCallback in initWithListener
     */
    public static class SafeInitNetCallback implements NetResponseCallback {
        private final WeakReference<CentralProcessor> processorRef;
        private final WeakReference<Context> contextRef;

        public SafeInitNetCallback(CentralProcessor processor, Context context) {
            this.processorRef = new WeakReference<>(processor);
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Continues initWithListener after the server init response. A failed request or an empty
         * result reports completion to the caller without marking the SDK initialized. Otherwise
         * it resets the adapter count, parses the init model, logs incompatible adapters,
         * schedules the timeout, and starts the adapters.
         */
        @Override
        public void onNetResponseListener(AdPopcornSSPNetController.RequestType requestType, String result, String errorMessage, boolean isFail) {
            CentralProcessor processor = processorRef.get();
            Context context = contextRef.get();
            
            // If the processor or context has been collected, the response is dropped and the
            // listener is not called.
            if (processor == null || context == null) {
                return; // Processor or context has been garbage collected
            }
            
            try {
                if (isFail) {
                    APSSPLogger.i(Thread.currentThread(), "CentralProcessor initialize timeout");
                    if (processor.internalSdkInitListener != null) {
                        processor.internalSdkInitListener.onInitializationFinished();
                    }
                    return;
                }

                if (StringUtil.isReallyNull(result)) {
                    APSSPLogger.i(Thread.currentThread(), "CentralProcessor response null");
                    if (processor.internalSdkInitListener != null) {
                        processor.internalSdkInitListener.onInitializationFinished();
                    }
                    return;
                }

                /* Init Mediation Adapters */
                processor.initializeCount = 0;
                processor.adPopcornSSPInitInfoModel = AdPopcornSSPJSON2Converter.convertInitInfo(result);

                processor.updateAdapterCompatibility();

                APSSPLogger.i(Thread.currentThread(), "Mediation initialize...");

                // The runnable is created once and then reused. If an earlier post is still
                // pending, it is removed first, so this path queues at most one timeout.
                if (processor.initRunnable == null) {
                    processor.initRunnable = new SafeInitRunnable(processor, processor.internalSdkInitListener);
                } else {
                    if (processor.getInitHandler() != null) {
                        processor.getInitHandler().removeCallbacks(processor.initRunnable);
                    }
                }

                if (processor.getInitHandler() != null) {
                    // The timeout is posted before the adapters start, so it is queued even when
                    // adapter startup throws.
                    processor.getInitHandler().postDelayed(processor.initRunnable, MEDIATION_INITIALIZE_TIMEOUT);
                }
                processor.initializeMediationAdapters(context);

            } catch (Throwable t) {
                APSSPLogger.exception(Thread.currentThread(), t);
                // Any exception, including a parse failure, still gives the caller a completion
                // callback.
                if (processor.internalSdkInitListener != null) {
                    processor.internalSdkInitListener.onInitializationFinished();
                }
            }
        }
    }

    /**
     * Safe wrapper for Runnable
     */
    public static class SafeInitRunnable implements Runnable {
        private final WeakReference<CentralProcessor> processorRef;
        private final WeakReference<SdkInitListener> listenerRef;

        public SafeInitRunnable(CentralProcessor processor, SdkInitListener listener) {
            this.processorRef = new WeakReference<>(processor);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // Runs MEDIATION_INITIALIZE_TIMEOUT milliseconds after the init response. If fewer
            // reports than the maximum have arrived, it sets the count to the maximum and reports
            // once more, which pushes the count past the threshold and completes init. Example:
            // with 8 of 11 reported, the count becomes 11, then 12 inside
            // checkMediationInitialized, and the listener is notified.
            CentralProcessor processor = processorRef.get();
            SdkInitListener listener = listenerRef.get();
            
            if (processor == null) {
                return; // Processor has been garbage collected
            }
            
            if (processor.initializeCount < MEDIATION_INITIALIZE_MAX_COUNT) {
                APSSPLogger.i(Thread.currentThread(), "Mediation initialize timeout");
                processor.initializeCount = MEDIATION_INITIALIZE_MAX_COUNT;
                processor.checkMediationInitialized(listener);
            }
        }
    }

    /**
     * Safe wrapper for NetResponseCallback in openRewardPlusSetting
     */
    public static class SafeRewardPlusSettingNetCallback implements NetResponseCallback {
        private final WeakReference<Context> contextRef;
        private final WeakReference<IRewardPlusSettingPageCallbackListener> listenerRef;
        private final WeakReference<CentralProcessor> processorRef;

        public SafeRewardPlusSettingNetCallback(Context context, IRewardPlusSettingPageCallbackListener listener, CentralProcessor processor) {
            this.contextRef = new WeakReference<>(context);
            this.listenerRef = new WeakReference<>(listener);
            this.processorRef = new WeakReference<>(processor);
        }

        @Override
        public void onNetResponseListener(AdPopcornSSPNetController.RequestType requestType, String result, String errorMessage, boolean isFail) {
            // Saves the counters returned for the user, then opens the settings page, provided the
            // context and processor are still reachable. A count of -1 or an empty masking id
            // means the field was absent from the response, and the stored value is left alone.
            Context context = contextRef.get();
            IRewardPlusSettingPageCallbackListener listener = listenerRef.get();
            CentralProcessor processor = processorRef.get();
            
            if (context == null || processor == null) {
                return;
            }
            
            // getUserId also refreshes the usn field that openSetting uses for its keys, so
            // openSetting reads the same keys written here.
            final String userId = CentralProcessor.getInstance().getUserId();
            if (result != null && !result.isEmpty()) {
                try {
                    APSSPLogger.d(Thread.currentThread(), "openRewardPlusSetting getUser result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        int DailyUserCount = jsonObject.has("DailyUserCount") ? jsonObject.getInt("DailyUserCount") : -1;
                        int DailyUserLimit = jsonObject.has("DailyUserLimit") ? jsonObject.getInt("DailyUserLimit") : -1;
                        String NaverMaskingId = jsonObject.has("NaverMaskingId") ? jsonObject.getString("NaverMaskingId") : "";
                        if (DailyUserCount > -1) {
                            CentralProcessor.getInstance().setRewardPlusSettingValue("reward_plus_apssp_daily_user_count_" + userId, DailyUserCount);
                        }
                        if (DailyUserLimit > -1) {
                            CentralProcessor.getInstance().setRewardPlusSettingValue("reward_plus_apssp_daily_user_limit_" + userId, DailyUserLimit);
                        }
                        if (!NaverMaskingId.isEmpty()) {
                            CentralProcessor.getInstance().setRewardPlusSettingSValue("reward_plus_apssp_npay_masking_id_" + userId, NaverMaskingId);
                        }
                    } catch (Exception e) {
                    }
                } catch (Throwable e) {
                }
            }
            processor.openSetting(context, listener);
        }
    }

    /**
     * Safe wrapper for NetResponseCallback in getRewardPlusUserSetting
     */
    public static class SafeDeprecatedRewardPlusUserSettingNetCallback implements NetResponseCallback {
        private final WeakReference<IRewardPlusSettingEventCallbackListener> listenerRef;

        public SafeDeprecatedRewardPlusUserSettingNetCallback(IRewardPlusSettingEventCallbackListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onNetResponseListener(AdPopcornSSPNetController.RequestType requestType, String result, String errorMessage, boolean isFail) {
            // Saves the same counters as the settings path and reports masking id, limit and count
            // to the listener. Absent fields arrive as an empty string or -1, and a parse error
            // reports an empty id and zeros. The limit comes before the count:
            // {"DailyUserCount":3,"DailyUserLimit":10} yields (id, 10, 3).
            IRewardPlusSettingEventCallbackListener listener = listenerRef.get();
            final String userId = CentralProcessor.getInstance().getUserId();
            if (result != null && !result.isEmpty()) {
                try {
                    APSSPLogger.d(Thread.currentThread(), "getRewardPlusUserSetting getUser result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int DailyUserCount = jsonObject.has("DailyUserCount") ? jsonObject.getInt("DailyUserCount") : -1;
                    int DailyUserLimit = jsonObject.has("DailyUserLimit") ? jsonObject.getInt("DailyUserLimit") : -1;
                    String NaverMaskingId = jsonObject.has("NaverMaskingId") ? jsonObject.getString("NaverMaskingId") : "";
                    if (DailyUserCount > -1) {
                        CentralProcessor.getInstance().setRewardPlusSettingValue("reward_plus_apssp_daily_user_count_" + userId, DailyUserCount);
                    }
                    if (DailyUserLimit > -1) {
                        CentralProcessor.getInstance().setRewardPlusSettingValue("reward_plus_apssp_daily_user_limit_" + userId, DailyUserLimit);
                    }
                    if (!NaverMaskingId.isEmpty()) {
                        CentralProcessor.getInstance().setRewardPlusSettingSValue("reward_plus_apssp_npay_masking_id_" + userId, NaverMaskingId);
                    }
                    if (listener != null) {
                        listener.OnRewardPlusUserSettingInfo(NaverMaskingId, DailyUserLimit, DailyUserCount);
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.OnRewardPlusUserSettingInfo("", 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Safe wrapper for RewardPlus page event
     */
    public static class SafeRewardAdPlusSettingPageEventListener implements PageEventManager.PageEventListener {
        private final WeakReference<CentralProcessor> processorRef;

        public SafeRewardAdPlusSettingPageEventListener(CentralProcessor processor) {
            this.processorRef = new WeakReference<>(processor);
        }

        @Override
        public void onClose() {
            // Forwards the close to whichever reward-ad-plus listener is set on the processor at
            // close time, then clears itself so it fires once.
            CentralProcessor processor = processorRef.get();
            if (processor == null) {
                return;
            }
            if(processor.rewardAdPlusEventListener != null) {
                processor.rewardAdPlusEventListener.OnClosedRewardAdPlusPage();
            }
            PageEventManager.getInstance().clearListener();
        }
    }

    /**
     * Safe wrapper for NetResponseCallback in UID matching
     */
    public static class SafeUIDCallback implements NetResponseCallback {
        private final WeakReference<CentralProcessor> processorRef;

        public SafeUIDCallback(CentralProcessor processor) {
            this.processorRef = new WeakReference<>(processor);
        }

        @Override
        public void onNetResponseListener(AdPopcornSSPNetController.RequestType requestType, String result, String errorMessage, boolean isFail) {
            // Stores the token parsed from the UID response on the processor, and on the parameter
            // object when the token is non-null, so later requests carry it. A failed or empty
            // response only logs and keeps the previous token.
            CentralProcessor processor = processorRef.get();
            if (processor == null) {
                return;
            }
            try {
                if (isFail) {
                    APSSPLogger.i(Thread.currentThread(), "CentralProcessor sendUIDRequest timeout");
                    return;
                }

                if (StringUtil.isReallyNull(result)) {
                    APSSPLogger.i(Thread.currentThread(), "CentralProcessor sendUIDRequest response null");
                    return;
                }

                processor.uidToken = AdPopcornSSPJSON2Converter.convertJsonToUID(result);
                APSSPLogger.i(Thread.currentThread(), "CentralProcessor uidToken : " + processor.uidToken);
                if(processor.uidToken != null) {
                    if(processor.mAdPopcornSSPParameter != null) {
                        processor.mAdPopcornSSPParameter.setUidToken(processor.uidToken);
                    }
                }
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Safe wrapper for NetResponseCallback in RewardAdPlus
     */
    public static class SafeRewardAdPlusCallback implements NetResponseCallback {
        private final WeakReference<CentralProcessor> processorRef;

        public SafeRewardAdPlusCallback(CentralProcessor processor) {
            this.processorRef = new WeakReference<>(processor);
        }

        @Override
        public void onNetResponseListener(AdPopcornSSPNetController.RequestType requestType, String result, String errorMessage, boolean isFail) {
            // Replaces the reward-ad-plus placement list on success. A failed or empty response
            // only logs and keeps the existing list.
            CentralProcessor processor = processorRef.get();
            if (processor == null) {
                return;
            }
            try {
                if (isFail) {
                    APSSPLogger.i(Thread.currentThread(), "RewardAdPlus initialize timeout");
                    return;
                }

                if (StringUtil.isReallyNull(result)) {
                    APSSPLogger.i(Thread.currentThread(), "RewardAdPlus response null");
                    return;
                }

                APSSPLogger.i(Thread.currentThread(), "RewardAdPlus initialize success");
                processor.rewardAdPlusPlacements = AdPopcornSSPJSON2Converter.convertRewardAdPlusInitInfo(result);
            } catch (Throwable t) {

            }
        }
    }
}
