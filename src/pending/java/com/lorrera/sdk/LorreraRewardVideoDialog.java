/*
 * Loads and shows a rewarded video ad chosen by a server-side mediation list. Callers chain
 * setUnitId, setAdListener and build, then call load and later show; build makes the container and
 * view item that load passes to MediationManager and that show passes to RewardVideoAdActivity.
 * load fetches the sort list for the next unit ID, stores its settings in fields, and lets
 * MediationManager try adapters one by one through mediationCallback until checkJsonAd accepts
 * one. Load results reach the listener through flag-guarded helpers, and later playback events are
 * forwarded from the mediation callback to the listener.
 */
package com.lorrera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lorrera.LorreraSDK;
import com.lorrera.adapters.AdapterObject;
import com.lorrera.adapters.CoupangAdapter;
import com.lorrera.adapters.JsonAdapter;
import com.lorrera.adapters.ScriptAdapter;
import com.lorrera.adapters.VideoAdapter;
import com.lorrera.manager.MediationManager;
import com.lorrera.manager.SpManager;
import com.lorrera.manager.Utils;
import com.lorrera.manager.iMobonMediationCallback;
import com.lorrera.manager.nativeadview.NativeAdViewItem;
import com.lorrera.sdk.api.MWRequestSortList;
import com.lorrera.sdk.api.callbacks.LorreRaApiCallback;
import com.lorrera.sdk.api.common.MWCommonRequestInterface;
import com.lorrera.sdk.callback.iRewardAdsCallback;
import com.lorrera.sdk.models.LorreraAdCategoryModel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LorreraRewardVideoDialog implements MWCommonRequestInterface {
    private final Context mContext;
    /**
     * Unit IDs rotated across successive load calls; an empty array makes load report "noUnitId".
     */
    private String[] mScriptNos = new String[0];
    /**
     * Starts at -1 so that the pre-increment in load selects index 0 on the first call.
     */
    private int mScriptNoIndex = -1;
    private String mCurrentScriptNo = "";
    private String advrtsPrdtCode = "";
    private String exlItlMemo = "";
    private String isParallel = "";
    private String adBname = "";
    private String interstitialFormatCode = "";
    private String closeBtnDisplaySeconds = "";
    /**
     * Derived from interstitialFormatCode in setScreenType and passed to VideoAdapter and
     * RewardVideoAdActivity.
     */
    private Key.INTERSTITIAL_TYPE screenType = Key.INTERSTITIAL_TYPE.RANDOM;
    private boolean isFail = false;
    private MediationManager mediationManager;
    private iRewardAdsCallback mCallback;

    private NativeAdViewItem nativeAdViewItem;
    /**
     * These two flags are cleared in load after its early checks, so each load posts at most one
     * success and at most one failure.
     */
    private boolean sendSuccessCallback;
    private boolean sendFailCallback;
    private String mSessionId;
    private FrameLayout frameLayoutAdContainer;
    private LorreraAdCategoryModel lorreraAdCategoryModel;

    /**
     * Set by checkJsonAd as soon as an adapter is accepted, which for video ads is before the
     * video reports it is ready.
     */
    private AdapterObject mLoadedAdapter;

    /**
     * Resetting the index makes the next load start again from the first unit ID.
     */
    public LorreraRewardVideoDialog setUnitId(String unitId){
        this.mScriptNos = new String[]{unitId};
        this.mScriptNoIndex = -1;
        return this;
    }

    /**
     * With no accepted adapter, the listener gets onFailOpened and nothing is shown.
     */
    public void show(){
        if (mLoadedAdapter == null) {
            if(mCallback != null) mCallback.onFailOpened();
            return;
        }

        // The adapter is asked to show itself first; only when that returns false does the method
        // fall back to its own activity.
        if(mLoadedAdapter.show()){
            if(mCallback != null) mCallback.onOpened();
            return;
        }

        // Without a visible activity the RewardVideoAdActivity is not started and the open counts
        // as failed.
        if(!CommonUtils.isActivityVisible(mContext)){
            if(mCallback != null) mCallback.onFailOpened();
            return;
        }

        // These adapter types are handed to RewardVideoAdActivity through a static bind before it
        // is started.
        if(mLoadedAdapter instanceof JsonAdapter || mLoadedAdapter instanceof VideoAdapter || mLoadedAdapter instanceof CoupangAdapter) {
            RewardVideoAdActivity.bind(mLoadedAdapter, mCallback, screenType, mSessionId, mCurrentScriptNo,
                    advrtsPrdtCode, closeBtnDisplaySeconds, frameLayoutAdContainer);
            Intent intent = new Intent(mContext, RewardVideoAdActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }

        // Other adapter types get a second show attempt, and nothing is reported if it also
        // returns false.
        if(mLoadedAdapter.show()){
            if(mCallback != null) mCallback.onOpened();
        }
    }

    public LorreraRewardVideoDialog setUnitId(String[] unitIds){
        this.mScriptNos = unitIds;
        this.mScriptNoIndex = -1;
        return this;
    }

    /**
     * Same steps as show(), using the given activity for the visibility check and to start the
     * activity.
     */
    public void show(Activity activity){

        if (mLoadedAdapter == null) {
            if(mCallback != null) mCallback.onFailOpened();
            return;
        }

        if(mLoadedAdapter.show(activity)){
            if(mCallback != null) mCallback.onOpened();
            return;
        }

        if(!CommonUtils.isActivityVisible(activity)){
            if(mCallback != null) mCallback.onFailOpened();
            return;
        }

        if(mLoadedAdapter instanceof JsonAdapter || mLoadedAdapter instanceof VideoAdapter || mLoadedAdapter instanceof CoupangAdapter) {
            RewardVideoAdActivity.bind(mLoadedAdapter, mCallback, screenType, mSessionId, mCurrentScriptNo,
                    advrtsPrdtCode, closeBtnDisplaySeconds, frameLayoutAdContainer);
            Intent intent = new Intent(activity, RewardVideoAdActivity.class);
            // Unlike show(), the new-task flag is added even though an Activity starts the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return;
        }

        if(mLoadedAdapter.show(activity)){
            if(mCallback != null) mCallback.onOpened();
        }
    }

    public LorreraRewardVideoDialog(Context context){
        mContext = context;
    }

    /**
     * Accepts an adapter and stores it in mLoadedAdapter, returning false only when an exception
     * is thrown, which makes onAdAdapter try the next adapter. A JsonAdapter whose first data.data
     * entry has videoAd or custom10 is wrapped in a VideoAdapter, and success is posted only when
     * the video reports ready. Every other adapter is accepted at once.
     */
    private boolean checkJsonAd(AdapterObject adapterObject) {
        try {
            if (adapterObject instanceof JsonAdapter) {
                String useParaellel = String.valueOf(((JsonAdapter) adapterObject).useParallel);
                JSONObject jsonObject = new JSONObject(adapterObject.getAdData().jsonData);
                // A missing outer "data" object makes optJSONArray throw a NullPointerException,
                // which the catch turns into a false result.
                JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    String videoAd = dataArray.getJSONObject(0).optString("videoAd");
                    String custom10 = dataArray.getJSONObject(0).optString("custom10");
                    if (!videoAd.isEmpty() || !custom10.isEmpty()) {
                        VideoAdapter adapter = new VideoAdapter(mContext, adapterObject.getName(), adapterObject.getUnitId(),
                                exlItlMemo, screenType.toString(), adapterObject.getAdData(), false, mCurrentScriptNo, useParaellel, adBname);
                        // videoAd takes precedence; custom10 is used for the VAST path only when
                        // videoAd is empty.
                        if (!videoAd.isEmpty()) {
                            adapter.initVideoAd(videoAd, dataArray.getJSONObject(0).optString("pUrl"), new VideoAdapter.OnVideoListener() {
                                @Override
                                public void onReady(boolean isReady) {
                                    // A video that is not ready is reported through failLoad,
                                    // which runs synchronously and ignores the sendFailCallback
                                    // flag.
                                    if (isReady)sendSuccessCallback();
                                    else failLoad("no ad");
                                }
                            });
                        } else {
                            adapter.initVastVideo(custom10, new VideoAdapter.OnVideoListener() {
                                @Override
                                public void onReady(boolean isReady) {
                                    if (isReady)sendSuccessCallback();
                                    else failLoad("no ad");
                                }
                            });
                        }
                        mLoadedAdapter = adapter;
                        return true;
                    }
                }
            }
            mLoadedAdapter = adapterObject;
            sendSuccessCallback();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * isFail is reset at the start of each load, so this reports at most one failure per load.
     * It also calls the listener on the calling thread, not through the main looper.
     */
    private void failLoad(String msg){
        if (mCallback != null && !isFail) {
            isFail = true;
            mCallback.onLoadedAdInfo(false, msg);
        }
    }

    /**
     * Posts to the main looper so the listener runs on the UI thread even when called from network
     * or mediation callbacks.
     */
    private void sendFailCallback(String msg){
        if (mCallback != null && !sendFailCallback) {
            sendFailCallback = true;
            new Handler(Looper.getMainLooper()).post(() -> mCallback.onLoadedAdInfo(false, msg));
        }
    }

    private void sendSuccessCallback(){
        if (mCallback != null && !sendSuccessCallback) {
            sendSuccessCallback = true;
            new Handler(Looper.getMainLooper()).post(() -> mCallback.onLoadedAdInfo(true, ""));
        }
    }

    /**
     * Example: "02" gives MODAL, "03" gives FULL, and "01", null or any other code gives RANDOM.
     */
    private void setScreenType(String formatCode){
        if(formatCode == null) formatCode = "";
        switch (formatCode){
            case "01":
                screenType = Key.INTERSTITIAL_TYPE.RANDOM;
                break;
            case "02":
                screenType = Key.INTERSTITIAL_TYPE.MODAL;
                break;
            case "03":
                screenType = Key.INTERSTITIAL_TYPE.FULL;
                break;
            default:
                screenType = Key.INTERSTITIAL_TYPE.RANDOM;
                break;
        }
    }

    /**
     * Must run before load, because nativeAdViewItem is created here and passed into the
     * MediationManager.
     */
    public LorreraRewardVideoDialog build(){
        LorreraSDK.initSDK(mContext);

        // Overwrites the stored value under this key with an empty string on every build.
        SpManager.setString(mContext, "Key.REWARDAD_CACHE_DATA", "");

        frameLayoutAdContainer = new FrameLayout(mContext);
        frameLayoutAdContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        nativeAdViewItem = new NativeAdViewItem(mContext, frameLayoutAdContainer, R.layout.lorrera_reward_ad_basic_layout,
                R.id.framelayout_mediaview_container, R.id.imageview_thumbnail, R.id.imageview_sitelogo,
                R.id.textview_title, R.id.textview_desc, -1, -1, R.id.infoBtn);

        return this;
    }

    /**
     * Needs both an accepted adapter and that adapter's own loaded state, so a video still
     * preparing reads false.
     */
    public boolean isLoaded(){
        return  mLoadedAdapter != null && mLoadedAdapter.isLoaded();
    }

    public void load() {
        // A null context returns without any callback.
        if(mContext == null) return;
        isFail = false;

        if(!Utils.isConnectNetwork(mContext)){
            failLoad("noConnectNetwork");
            return;
        }

        if(mScriptNos.length == 0){
            failLoad("noUnitId");
            return;
        }

        // Cleared after the early checks, so a failed network or unit check leaves the previous
        // load's session and flags in place.
        mSessionId = "";
        sendSuccessCallback = false;
        sendFailCallback = false;

        // Example with three unit IDs: the index goes -1→0, then 1, 2, and wraps back to 0 on the
        // fourth load.
        mScriptNoIndex = ++mScriptNoIndex % mScriptNos.length;
        mCurrentScriptNo = mScriptNos[mScriptNoIndex];

        MWRequestSortList requestSortList = new MWRequestSortList(mContext, mCurrentScriptNo);
        requestSortList.execute(new LorreRaApiCallback() {
            @Override
            public void onFailure(IOException e) {
                sendFailCallback(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only response code "01" counts as success; any other code sends the server's
                    // message as the failure text.
                    if(!TextUtils.equals(json.optString("code"), "01")) {
                        sendFailCallback(json.optString("message"));
                        return;
                    }

                    mSessionId = json.optString("sessionId");
                    // getJSONObject throws when "data" is missing, and the catch below reports
                    // that as a load failure.
                    JSONObject jsonObject = json.getJSONObject("data");

                    advrtsPrdtCode = jsonObject.optString("advrtsPrdtCode");
                    exlItlMemo = jsonObject.optString("exlItlMemo");
                    adBname = jsonObject.optString("adBname");
                    isParallel = Utils.checkParallelYn(jsonObject.optString("sortListParallelYn"));
                    interstitialFormatCode = jsonObject.optString("interstitialFormatCode");
                    closeBtnDisplaySeconds = jsonObject.optString("closeBtnDisplaySeconds");
                    setScreenType(interstitialFormatCode);

                    // Impression helpers like this come from the implemented
                    // MWCommonRequestInterface and use the session and unit just stored.
                    sendSortListImpression(mContext, mCurrentScriptNo, advrtsPrdtCode, mSessionId);

                    // A new MediationManager is made for each load; onAdAdapter later calls its
                    // next() to move through the list.
                    mediationManager = new MediationManager(mContext, jsonObject, "REWARD_VIDEO",
                            lorreraAdCategoryModel, nativeAdViewItem, false);
                    mediationManager.LoadMediation(mediationCallback);
                } catch (Exception e){
                    sendFailCallback(e.getLocalizedMessage());
                }
            }
        });
    }

    public LorreraRewardVideoDialog setAdListener(iRewardAdsCallback callback) {
        mCallback = callback;
        return this;
    }

    public LorreraRewardVideoDialog setLorreraAdCategoryModel(LorreraAdCategoryModel lorreraAdCategoryModel) {
        this.lorreraAdCategoryModel = lorreraAdCategoryModel;
        return this;
    }

    /**
     * Bridges mediation events to the listener; onAdDisplayed, onAppFinish, onLoadedAdData and
     * onAdImpression do nothing here.
     */
    private final iMobonMediationCallback mediationCallback = new iMobonMediationCallback() {
        @Override
        public void onAdClicked() {
            if(mCallback != null) mCallback.onAdClicked();
        }

        @Override
        public void onAdDisplayed() {

        }

        @Override
        public void onAdComplete() {
            // Completion of the ad is what gives the listener its reward.
            if(mCallback != null) mCallback.onReward();
        }

        @Override
        public void onAdFailedAdapterName(String adapterName, String unitId) {
            // Each adapter that fails sends a passback impression carrying its name and unit ID.
            sendPassBackImpression(mContext, mSessionId, mCurrentScriptNo, advrtsPrdtCode, adapterName, unitId);
        }

        /**
         * 네트워크에 대한 AdRequest 날렸을 때 리쿼스트 아이디 콜백
         */
        @Override
        public void onAdRequest(String inventory, String requestId) {
            sendDspImpression(mContext, mSessionId, mCurrentScriptNo, advrtsPrdtCode, inventory, requestId);
        }

        /**
         * 네트워크에 대한 AdData 호출 시 콜백
         */
        @Override
        public void onAdAdapter(AdapterObject adapterObject) {
            // A null adapter ends the load as "No fill" without trying more of the list.
            if (adapterObject == null) {
                sendFailCallback("No fill");
                return;
            }
            // A ScriptAdapter is never accepted: it is recorded as a passback and mediation moves
            // to the next entry.
            if (adapterObject instanceof ScriptAdapter) {
                sendPassBackImpression(mContext, mSessionId, mCurrentScriptNo, advrtsPrdtCode, adapterObject.getName(), adapterObject.getUnitId());
                if(mediationManager.next())return;
            }else{
                // If checkJsonAd fails, the next adapter is tried, and "No fill" is sent only when
                // next() reports none left.
                if(checkJsonAd(adapterObject))return;
                if(mediationManager.next())return;
            }
            sendFailCallback("No fill");
        }

        /**
         * AdData 호출에 대한 결과 값이 없을 때
         */
        @Override
        public void onAdFailedToLoad(AdapterObject adapterObject, String errorMessage) {
            // The failed adapter is destroyed before the failure is posted, and the rest of the
            // list is not tried.
            if(adapterObject != null) adapterObject.destroy();
            sendFailCallback("No fill");
        }

        @Override
        public void onAdFailedToOpen() {
            if (mCallback != null) {
                mCallback.onFailOpened();
            }
        }

        @Override
        public void onAppFinish() {

        }

        @Override
        public void onAdClosed() {
            if (mCallback != null) {
                mCallback.onClosed();
            }
        }

        @Override
        public void onLoadedAdData(String s, AdapterObject adapterObject) {

        }

        @Override
        public void onAdSkip() {
            if (mCallback != null) {
                mCallback.onSkip();
            }
        }

        // A cancel is reported the same way as a normal close.
        @Override
        public void onAdCancel() {
            if (mCallback != null) {
                mCallback.onClosed();
            }
        }

        @Override
        public void onAdImpression() {

        }
    };
}
