/*
 * Shows a native banner ad inside a caller-supplied FrameLayout. It either fills an SDK-rendered
 * NativeAdView from ad JSON or places a mediation network's own view into that container. loadAd
 * requests a sort list for the unit ID, builds a MediationManager from the response, and receives
 * adapters and click or impression events through an iMobonMediationCallback; preLoadAd takes an
 * adapter directly instead. updateUIWith parses ad JSON on the main thread and stores the landing
 * URL, logo URL and AdDataModel, which the click listeners wired in the constructors read later.
 * Load results and clicks reach the host through the iBannerCallback, and every call to it is
 * guarded against a null listener.
 */
package com.lorrera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lorrera.LorreraSDK;
import com.lorrera.adapters.AdapterObject;
import com.lorrera.adapters.JsonAdapter;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationManager;
import com.lorrera.manager.Utils;
import com.lorrera.manager.iMobonMediationCallback;
import com.lorrera.manager.nativeadview.NativeAdView;
import com.lorrera.manager.nativeadview.NativeAdViewItem;
import com.lorrera.manager.nativeadview.NativeAdViewItemModel;
import com.lorrera.sdk.api.MWRequestSortList;
import com.lorrera.sdk.api.callbacks.LorreRaApiCallback;
import com.lorrera.sdk.api.common.MWCommonRequestInterface;
import com.lorrera.sdk.callback.iBannerCallback;
import com.lorrera.sdk.loader.MMAdData;
import com.lorrera.sdk.models.AdDataModel;
import com.lorrera.sdk.models.LorreraAdCategoryModel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends FrameLayout but renders into the separate container passed to the constructors, not into
 * itself.
 */
public class LorreraFrameBannerView extends FrameLayout implements MWCommonRequestInterface {

    /**
     * Stays null until setAdListener is called; every callback site checks for null, so loading
     * works without a listener but reports nothing.
     */
    private iBannerCallback mIBannerAdCallback = null;
    private Context mContext;
    private FrameLayout containerView;
    private String mBannerUnitID;
    private MediationManager mediationManager;
    /**
     * Holds the item handed to MediationManager: with the first constructor it is the only layout,
     * with the second it is the network layout's item.
     */
    private NativeAdViewItem nativeAdViewItem;
    private NativeAdView nativeAdView;
    /**
     * Remains null when the first constructor is used, which makes updateUIWith always render into
     * nativeAdView.
     */
    private NativeAdView networkAdnativeAdView;
    /**
     * Landing URL from the first ad entry; performAdClicked acts on it only when it is non-empty.
     */
    private String pUrl;
    private AdDataModel adDataModel;
    private String logoUrl;
    /**
     * Reset to an empty string by each loadAd and filled from the sort-list response, then sent
     * with every DSP and passback impression for that load.
     */
    private String mSessionId;
    private LorreraAdCategoryModel lorreraAdCategoryModel;

    /**
     * Builds one NativeAdViewItem from the given resource IDs and one NativeAdView over it, so all
     * ad JSON is drawn with a single layout.
     */
    public LorreraFrameBannerView(
            @NonNull Context context,
            String unitID,
            FrameLayout container,
            int viewLayoutID, int mediaViewContainerID, int adImageViewID, int adLogoImageViewID,
            int titleViewID, int descriptionViewID, int gotoSiteButtonID,
            int infoLogoImageViewContainerID, int infoLogoImageViewID) {
        super(context);

        this.mContext = context;
        this.containerView = container;

        setUnitID(unitID);

        this.nativeAdViewItem = new NativeAdViewItem(
                context,
                container,
                viewLayoutID,
                mediaViewContainerID,
                adImageViewID,
                adLogoImageViewID,
                titleViewID,
                descriptionViewID,
                gotoSiteButtonID,
                infoLogoImageViewContainerID,
                infoLogoImageViewID
        );
        this.nativeAdView = new NativeAdView(mContext, nativeAdViewItem);

        // Both the CTA button and the whole view route to performAdClicked, so the two click paths
        // behave the same way.
        this.nativeAdView.setCtaButtonOnClickListener(view -> performAdClicked());

        this.nativeAdView.setOnClickListener(view -> performAdClicked());

        // Unlike the second constructor, this info-logo listener only passes logoUrl to Utils and
        // sends no click trackers.
        this.nativeAdView.setInfoLogoViewOnClickListener(view -> {

            if (this.logoUrl != null && !this.logoUrl.isEmpty()) {
                Utils.getBrowserPackageName(mContext, this.logoUrl, false);
            }

        });

        // Runs after the views and listeners exist, as the last step of construction.
        LorreraSDK.initSDK(this.mContext);

    }

    /**
     * Takes two layout models: the first renders ads whose exid carries one of the prefixes
     * checked in updateUIWith, and the second renders all other JSON ads.
     */
    public LorreraFrameBannerView(Context context, String unitID,
            FrameLayout container,
            NativeAdViewItemModel mwNativeAdViewItemModel,
            NativeAdViewItemModel networkNativeAdViewItemModel
    ) {
        super(context);

        this.mContext = context;
        this.containerView = container;

        setUnitID(unitID);

        int viewLayoutID = mwNativeAdViewItemModel.getViewLayoutID();
        int mediaViewContainerID = mwNativeAdViewItemModel.getMediaViewContainerID();
        int adImageViewID = mwNativeAdViewItemModel.getAdImageViewID();
        int adLogoImageViewID = mwNativeAdViewItemModel.getAdLogoImageViewID();
        int titleViewID = mwNativeAdViewItemModel.getTitleViewID();
        int descriptionViewID = mwNativeAdViewItemModel.getDescriptionViewID();
        int gotoSiteButtonID = mwNativeAdViewItemModel.getGotoSiteButtonID();
        int infoLogoImageViewContainerID = mwNativeAdViewItemModel.getInfoLogoImageViewContainerID();
        int infoLogoImageViewID = mwNativeAdViewItemModel.getInfoLogoImageViewID();

        // This item is kept only inside nativeAdView; it is not stored in the nativeAdViewItem
        // field.
        NativeAdViewItem nativeAdViewItem = new NativeAdViewItem(
                context,
                container,
                viewLayoutID,
                mediaViewContainerID,
                adImageViewID,
                adLogoImageViewID,
                titleViewID,
                descriptionViewID,
                gotoSiteButtonID,
                infoLogoImageViewContainerID,
                infoLogoImageViewID
        );
        this.nativeAdView = new NativeAdView(mContext, nativeAdViewItem);

        int nw_viewLayoutID = networkNativeAdViewItemModel.getViewLayoutID();
        int nw_mediaViewContainerID = networkNativeAdViewItemModel.getMediaViewContainerID();
        int nw_adImageViewID = networkNativeAdViewItemModel.getAdImageViewID();
        int nw_adLogoImageViewID = networkNativeAdViewItemModel.getAdLogoImageViewID();
        int nw_titleViewID = networkNativeAdViewItemModel.getTitleViewID();
        int nw_descriptionViewID = networkNativeAdViewItemModel.getDescriptionViewID();
        int nw_gotoSiteButtonID = networkNativeAdViewItemModel.getGotoSiteButtonID();
        int nw_infoLogoImageViewContainerID = networkNativeAdViewItemModel.getInfoLogoImageViewContainerID();
        int nw_infoLogoImageViewID = networkNativeAdViewItemModel.getInfoLogoImageViewID();

        // The field gets the network layout's item, and that is the item loadAd later passes to
        // MediationManager.
        this.nativeAdViewItem = new NativeAdViewItem(
                context,
                container,
                nw_viewLayoutID,
                nw_mediaViewContainerID,
                nw_adImageViewID,
                nw_adLogoImageViewID,
                nw_titleViewID,
                nw_descriptionViewID,
                nw_gotoSiteButtonID,
                nw_infoLogoImageViewContainerID,
                nw_infoLogoImageViewID
        );
        this.networkAdnativeAdView = new NativeAdView(mContext, this.nativeAdViewItem);

        this.nativeAdView.setCtaButtonOnClickListener(view -> performAdClicked());

        this.nativeAdView.setOnClickListener(view -> performAdClicked());

        // Opens the logo URL when there is one and also sends click trackers for the current ad,
        // when one has been parsed.
        this.nativeAdView.setInfoLogoViewOnClickListener(view -> {

            if (this.logoUrl != null && !this.logoUrl.isEmpty()) {
                Utils.getBrowserPackageName(mContext, this.logoUrl, false);
            }
            if (this.adDataModel != null) {
                CommonUtils.sendClickTrackersEvent(mContext, this.adDataModel);
            }

        });

        this.networkAdnativeAdView.setCtaButtonOnClickListener(view -> performAdClicked());

        this.networkAdnativeAdView.setOnClickListener(view -> performAdClicked());

        // Same behaviour as the listener above, so the info logo acts alike whichever view shows
        // the ad.
        this.networkAdnativeAdView.setInfoLogoViewOnClickListener(view -> {

            if (this.logoUrl != null && !this.logoUrl.isEmpty()) {
                Utils.getBrowserPackageName(mContext, this.logoUrl, false);
            }
            if (this.adDataModel != null) {
                CommonUtils.sendClickTrackersEvent(mContext, this.adDataModel);
            }

        });

        LorreraSDK.initSDK(this.mContext);
    }


    /**
     * Parses ad JSON shaped as {data:{logoUrl, data:[{pUrl, ...}]}}, keeps the first entry's data
     * for click handling, and draws it into one of the two views.
     */
    private void updateUIWith(String jsonData, boolean showAdLogo, String exid) {

        // The work is posted to the main looper, so it runs after the caller returns; onAdAdapter
        // has already reported success by then, and a parse error here sends a second callback
        // reporting failure.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {

                LogPrint.d("updateUIWith", jsonData);
                LogPrint.d("exId : " + exid);

                JSONObject rootObject = new JSONObject(jsonData);
                JSONObject dataObject = rootObject.getJSONObject("data");
                JSONArray dataJsonArray = dataObject.getJSONArray("data");
                // Only index 0 is used; an empty array throws, and the catch reports "fail to
                // update ui".
                JSONObject destDataObject = dataJsonArray.getJSONObject(0);

                this.adDataModel = new AdDataModel(destDataObject);
                this.pUrl = destDataObject.optString("pUrl");
                // optString returns an empty string when logoUrl is missing, and the info-logo
                // listeners then do nothing.
                this.logoUrl = rootObject.getJSONObject("data").optString("logoUrl");

                // For example, exid "MOBWITHAD..." keeps nativeAdView, while any other exid uses
                // networkAdnativeAdView when the second constructor created one. A null exid
                // throws inside the check and is reported as a failure.
                NativeAdView nativeAdView = this.nativeAdView;
                // AD로 왔을때 처리가 애매하구나, MW 인지 네트워크 광고인지 구분해서 넣게
                if (this.networkAdnativeAdView != null && !exid.startsWith("MOBWADS") &&
                        !exid.startsWith("MOBWITHAD")) {
                    nativeAdView = this.networkAdnativeAdView;
                }
                nativeAdView.updateUIWith(jsonData, showAdLogo);

            } catch (Exception e) {
                // Failures from JSON parsing and from the view's own updateUIWith both end here.
                if (this.mIBannerAdCallback != null)
                    this.mIBannerAdCallback.onLoadedAdInfo(false, "fail to update ui " + e.getMessage());
            }
        });
    }

    /**
     * Checks connectivity and the unit ID, requests the sort list, then hands its data to
     * MediationManager. The outcome arrives later through the listener, never through a return
     * value.
     */
    public void loadAd() {

        // Clearing the session first keeps impressions from a previous load from carrying its
        // session ID.
        mSessionId = "";

        // With no network the method returns at once, whether or not a listener exists.
        if (!Utils.isConnectNetwork(this.mContext)) {
            if (mIBannerAdCallback != null) {
                LogPrint.d("banner loadAd noConnectNetwork");
                mIBannerAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
            }
            return;
        }

        if (mBannerUnitID == null && mIBannerAdCallback != null) {
            mIBannerAdCallback.onLoadedAdInfo(false, "No UnitId");
            return;
        }

        // 서버 설정 요청
        new MWRequestSortList(mContext, mBannerUnitID)
                .execute(new LorreRaApiCallback() {
                    // The failure callback is posted to the main looper, so the host receives the
                    // error on the UI thread.
                    @Override
                    public void onFailure(IOException e) {
                        LogPrint.d("sendCallTime api error : " + e.getLocalizedMessage());

                        new Handler(Looper.getMainLooper()).post(() -> serverApiFailureCB(e));
                    }

                    private void serverApiFailureCB(IOException e) {
                        if (mIBannerAdCallback != null)
                            mIBannerAdCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(String jsonData) {
                        LogPrint.d("onResponse : " + jsonData);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Only code "01" proceeds to mediation; any other code forwards the
                            // response's "message" field as the failure reason.
                            if (TextUtils.equals(jsonObject.optString("code"), "01")) {
                                mSessionId = jsonObject.optString("sessionId");
                                JSONObject data = jsonObject.getJSONObject("data");

                                // The sort-list impression is sent before mediation starts, using
                                // the product code from the response data.
                                sendSortListImpression(
                                        mContext,
                                        mBannerUnitID,
                                        data.optString("advrtsPrdtCode"),
                                        mSessionId
                                );

                                // The category model and nativeAdViewItem are read when the
                                // response arrives, so setLorreraAdCategoryModel must be called
                                // before loadAd.
                                mediationManager = new MediationManager(
                                        mContext,
                                        data,
                                        "NATIVE_AD",
                                        lorreraAdCategoryModel,
                                        nativeAdViewItem,
                                        true
                                );

                                // Each callback below captures data from this response, so DSP and
                                // passback impressions carry its advrtsPrdtCode.
                                mediationManager.LoadMediation(new iMobonMediationCallback() {
                                    @Override
                                    public void onAdFailedToLoad(AdapterObject adapterObject, String errorMessage) {
                                        // Any load failure reaches the host as "No fill"; the
                                        // adapter name or error text goes only to the log.
                                        LogPrint.d(adapterObject != null ? "onAdFailedToLoad : " + adapterObject.getName() : "onAdFailedToLoad : [Null Adapter] " + errorMessage);
                                        if (mIBannerAdCallback != null)
                                            mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                                    }

                                    @Override
                                    public void onAdFailedToOpen() {

                                    }

                                    @Override
                                    public void onAdClicked() {
                                        // Clicks handled by a network adapter notify the host and
                                        // send trackers for the last parsed AdDataModel, if any.
                                        if (mIBannerAdCallback != null) {
                                            mIBannerAdCallback.onAdClicked();
                                        }

                                        if (adDataModel != null) {
                                            CommonUtils.sendClickTrackersEvent(mContext, adDataModel);
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {

                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdSkip() {

                                    }

                                    @Override
                                    public void onAppFinish() {

                                    }

                                    @Override
                                    public void onAdComplete() {

                                    }

                                    @Override
                                    public void onAdDisplayed() {

                                    }

                                    @Override
                                    public void onLoadedAdData(String adJsonData, AdapterObject adapterObject) {
                                        // Logs only; the adapter's data is drawn later in
                                        // onAdAdapter.
                                        LogPrint.d("onLoadedAdData : " + adapterObject.getName() + " : " + adJsonData);
                                    }

                                    // Handles an adapter in three ways: JSON data is drawn by
                                    // updateUIWith, a JsonAdapter without data counts as no fill,
                                    // and any other adapter has its own view placed in the
                                    // container.
                                    @Override
                                    public void onAdAdapter(AdapterObject adapterObject) {
                                        // Starts as success with an empty message; only the
                                        // branches without an ad view change these.
                                        String result = "";
                                        boolean isSuccess = true;
                                        try {

                                            MMAdData adData = adapterObject.getAdData();

                                            // Success is reported here right after the UI update
                                            // is queued, before the JSON is actually parsed.
                                            if (adData != null && adData.jsonData != null && !adData.jsonData.isEmpty()) {
                                                updateUIWith(adData.jsonData, adData.needShowInfoLogo(), adData.exid);
                                                if (mIBannerAdCallback != null)
                                                    mIBannerAdCallback.onLoadedAdInfo(true, "");
                                                return;
                                            }

                                            // A JsonAdapter has no view of its own to fall back
                                            // on, so empty data goes straight to the failure path.
                                            if (adapterObject instanceof JsonAdapter) {
                                                onAdFailedToLoad(adapterObject, "No fill");
                                                return;
                                            }

                                            LogPrint.d(mBannerUnitID + " : onAdAdapter : " + adapterObject.getName());

                                            // The container is cleared before adding, so only one
                                            // ad view is shown at a time.
                                            if (adapterObject.getAdView() != null) {
                                                containerView.removeAllViews();
                                                if (adapterObject.getAdView() != null) {
                                                    containerView.addView((View) adapterObject.getAdView());
                                                    result = "";
                                                } else {
                                                    result = "NO AD View";
                                                    isSuccess = false;
                                                }
                                            } else {
                                                result = "NO AD View";
                                                isSuccess = false;
                                            }

                                            // 해당 결과를 콜백에 클라이언트 한테 클라이언트에서 뷰작업 처리할 수 있도록 넘겨준다.


                                            if (mIBannerAdCallback != null)
                                                mIBannerAdCallback.onLoadedAdInfo(isSuccess, result);

                                        } catch (Exception e) {
                                            LogPrint.d("onAdAdapter Exception : " + e.getMessage());

                                            if (mIBannerAdCallback != null)
                                                mIBannerAdCallback.onLoadedAdInfo(false, "NO AD View - " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onAdCancel() {
                                    }

                                    // Called as each network is requested, sending a DSP
                                    // impression tagged with the SDK and adapter names.
                                    @Override
                                    public void onAdRequest(String sdkName, String adapterName) {
                                        sendDspImpression(mContext, mSessionId, mBannerUnitID, data.optString("advrtsPrdtCode"), sdkName, adapterName);
                                    }

                                    // Called when a network fails, sending a passback impression
                                    // with the same session and product code.
                                    @Override
                                    public void onAdFailedAdapterName(String sdkName, String adapterName) {
                                        sendPassBackImpression(mContext, mSessionId, mBannerUnitID, data.optString("advrtsPrdtCode"), sdkName, adapterName);
                                    }
                                });

                            } else {
                                if (mIBannerAdCallback != null) {
                                    mIBannerAdCallback.onLoadedAdInfo(false, jsonObject.optString("message"));
                                }
                            }
                        } catch (Exception e) {
                            if (mIBannerAdCallback != null) {
                                mIBannerAdCallback.onLoadedAdInfo(false, e.getLocalizedMessage());
                            }
                        }
                    }
                });
    }


    /**
     * Handles clicks on the SDK-rendered views. The URL and host notification depend on pUrl being
     * non-empty, while click trackers depend only on an ad having been parsed.
     */
    public void performAdClicked() {

        if (this.pUrl != null && !this.pUrl.isEmpty()) {
            {
                // The landing URL goes to Utils with false as the last argument, the same call the
                // info-logo listeners make.
                Utils.getBrowserPackageName(mContext, this.pUrl, false);
            }
            if (mIBannerAdCallback != null) {
                LogPrint.d("onAdClicked");
                mIBannerAdCallback.onAdClicked();
            }
        }

        // Sent even when pUrl is empty, so trackers fire once any ad JSON has been parsed.
        if (this.adDataModel != null) {
            CommonUtils.sendClickTrackersEvent(mContext, this.adDataModel);
        }

    }

    /**
     * Returns this so setters can be chained, e.g. new
     * LorreraFrameBannerView(...).setAdListener(cb).setLorreraAdCategoryModel(m).
     */
    public LorreraFrameBannerView setAdListener(iBannerCallback requestListener) {
        try {
            mIBannerAdCallback = requestListener;
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Renders an adapter that was loaded elsewhere, using the same branches as onAdAdapter. Only
     * failures reach the listener; the JSON and view paths return without a success callback.
     */
    public void preLoadAd(AdapterObject adapterObject) {
        try {
            MMAdData adData = adapterObject.getAdData();

            // The JSON path returns without a callback; errors from parsing surface later from
            // updateUIWith.
            if (adData != null && adData.jsonData != null && !adData.jsonData.isEmpty()) {
                updateUIWith(adData.jsonData, adData.needShowInfoLogo(), adData.exid);
                return;
            }

            if (adapterObject instanceof JsonAdapter) {
                if (mIBannerAdCallback != null)
                    mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                return;
            }

            LogPrint.d(mBannerUnitID + " : onAdAdapter : " + adapterObject.getName());

            // The callback below is reached only from the failure branches, where result is "NO AD
            // View", so the expression passes false.
            String result = "";
            if (adapterObject.getAdView() != null) {
                containerView.removeAllViews();
                if (adapterObject.getAdView() != null) {
                    containerView.addView((View) adapterObject.getAdView());
                    // The view path also returns without a callback once the adapter's view is in
                    // the container.
                    return;
                } else {
                    result = "NO AD View";
                }
            } else {
                result = "NO AD View";
            }

            // 해당 결과를 콜백에 클라이언트 한테 클라이언트에서 뷰작업 처리할 수 있도록 넘겨준다.
            if (mIBannerAdCallback != null)
                mIBannerAdCallback.onLoadedAdInfo(!(result != null && !result.equals("")), result);

        } catch (Exception e) {
            // Exceptions from the adapter or the container are reported as failures with the
            // exception message appended.
            LogPrint.d("onAdAdapter Exception : " + e.getMessage());

            if (mIBannerAdCallback != null)
                mIBannerAdCallback.onLoadedAdInfo(false, "NO AD View - " + e.getMessage());
        }
    }


    /**
     * Both constructors call this, and it can replace the unit ID before loadAd, which reads the
     * field when it runs.
     */
    public LorreraFrameBannerView setUnitID(String unitID) {
        mBannerUnitID = unitID;
        return this;
    }

    /**
     * Returns this for chaining; loadAd passes the model to MediationManager only once the
     * sort-list response arrives.
     */
    public LorreraFrameBannerView setLorreraAdCategoryModel(LorreraAdCategoryModel lorreraAdCategoryModel) {
        this.lorreraAdCategoryModel = lorreraAdCategoryModel;
        return this;
    }
}
