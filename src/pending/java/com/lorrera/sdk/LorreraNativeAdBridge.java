/*
 * Fetches the data of one native ad for a unit ID and draws no views. getNativeAdData sends the
 * sort-list request. On code "01" it saves the session ID, sends a sort-list impression and starts
 * a MediationManager, whose callbacks send DSP and passback impressions and, in onAdAdapter, turn
 * the first ad entry into an AdDataModel for the listener. A failed request, a non-"01" code, a
 * malformed response, a mediation failure or bad ad JSON each go to onFailed with a message. The
 * session ID field is the shared state: the response writes it and the impression callbacks read
 * it later.
 */
package com.lorrera.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.lorrera.adapters.AdapterObject;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationManager;
import com.lorrera.manager.iMobonMediationCallback;
import com.lorrera.sdk.api.MWRequestSortList;
import com.lorrera.sdk.api.callbacks.LorreRaApiCallback;
import com.lorrera.sdk.api.common.MWCommonRequestInterface;
import com.lorrera.sdk.loader.MMAdData;
import com.lorrera.sdk.models.AdDataModel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the same sort-list request and mediation as the banner, but hands back only the parsed
 * AdDataModel and renders nothing.
 */
public class LorreraNativeAdBridge implements MWCommonRequestInterface {

    /**
     * Both methods are called straight from the request and mediation callbacks with no thread
     * switch, so an implementation that updates views must move to the main thread itself.
     */
    public interface OnResultNativeAdBridge {
        void onSuccess(AdDataModel adDataModel);

        void onFailed(String message);
    }

    private Context mContext;
    /**
     * Used as given for the request and for every impression. Unlike the banner's loadAd,
     * getNativeAdData does no null check of its own.
     */
    private String unitId;

    /**
     * Starts empty and changes only when a response has code "01", so a later call that fails
     * earlier keeps the previous session ID.
     */
    private String mSessionId = "";
    private OnResultNativeAdBridge onResultNativeAdBridge;

    /**
     * The result listener is kept for the object's lifetime, and every outcome of getNativeAdData
     * goes through it.
     */
    public LorreraNativeAdBridge(@NotNull Context mContext, @NotNull String unitId, @NotNull OnResultNativeAdBridge onResultNativeAdBridge) {
        this.mContext = mContext;
        this.unitId = unitId;
        this.onResultNativeAdBridge = onResultNativeAdBridge;
    }

    /**
     * The outer try reports failures thrown while building or starting the request. Failures in
     * the response arrive through the callbacks.
     */
    public void getNativeAdData() {

        // The same object can run getNativeAdData more than once, and each run writes the same
        // session field and reports to the same listener.
        try {
            new MWRequestSortList(mContext, this.unitId)
                    .execute(new LorreRaApiCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            // Called on whatever thread MWRequestSortList delivers the callback
                            // on, with no hop to the main looper.
                            onResultNativeAdBridge.onFailed(e.getMessage());
                        }

                        @Override
                        public void onSuccess(String jsonData) {
                            try {
                                // Text that is not valid JSON throws here and is reported through
                                // the catch at the end of this method.
                                JSONObject jsonObject = new JSONObject(jsonData);
                                // "01" is the success code. Any other code is logged and reported as a failure.
                                if (TextUtils.equals(jsonObject.optString("code"), "01")) {
                                    // Stored in a field because onAdRequest and
                                    // onAdFailedAdapterName read it later for their impressions.
                                    mSessionId = jsonObject.optString("sessionId");
                                    // A "01" response with no "data" object throws here, and
                                    // onFailed gets the exception's message.
                                    JSONObject data = jsonObject.getJSONObject("data");

                                    sendSortListImpression(
                                            mContext,
                                            unitId,
                                            data.optString("advrtsPrdtCode"),
                                            mSessionId
                                    );

                                    // No category model or view item is passed, and the flag is
                                    // false, since this bridge draws no views.
                                    MediationManager mediationManager = new MediationManager(
                                            mContext,
                                            data,
                                            "NATIVE_AD",
                                            null,
                                            null,
                                            false
                                    );

                                    // Each mediation callback captures data from this response, so
                                    // advrtsPrdtCode is always read from the response that started
                                    // this mediation.
                                    mediationManager.LoadMediation(new iMobonMediationCallback() {
                                        @Override
                                        public void onAdFailedToLoad(AdapterObject adapterObject, String errorMessage) {
                                            // Only errorMessage is reported, after a fixed prefix.
                                            // The adapter is never dereferenced, so a null adapter
                                            // causes no error here.
                                            onResultNativeAdBridge.onFailed("onAdFailedToLoad : " + errorMessage);
                                        }

                                        // Click, close, impression and other lifecycle events are
                                        // ignored here. Only load results and impression tracking
                                        // do any work.
                                        @Override
                                        public void onAdFailedToOpen() {

                                        }

                                        @Override
                                        public void onAdClicked() {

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
                                            // Logging only. adapterObject is not used, so a null
                                            // adapter is harmless in this callback.
                                            LogPrint.e("onLoadedAdData : " + adJsonData);
                                        }

                                        @Override
                                        public void onAdAdapter(AdapterObject adapterObject) {

                                            try {
                                                // A null adapterObject or a null adData throws here.
                                                // The catch then reports it as a failure, not as a
                                                // success with no data.
                                                MMAdData adData = adapterObject.getAdData();

                                                // Expects adData.jsonData in the shape
                                                // {"data":{"data":[...]}}. A null adData or non-JSON
                                                // payload throws and is handled by the catch below.
                                                JSONObject adJsonObject = new JSONObject(adData.jsonData);
                                                JSONObject dataObject = adJsonObject.getJSONObject("data");
                                                JSONArray dataJsonArray = dataObject.getJSONArray("data");
                                                // Only the first ad entry is returned. An empty
                                                // array throws before onSuccess is called.
                                                JSONObject destDataObject = dataJsonArray.getJSONObject(0);

                                                LogPrint.d("adData : " + destDataObject.toString());

                                                // The model is built from the first entry alone.
                                                // Fields beside the array, such as the outer
                                                // logoUrl, are not read.
                                                AdDataModel adDataModel = new AdDataModel(destDataObject);

                                                // Only the model is passed on. The AdapterObject is
                                                // not, so the caller gets no adapter view.
                                                onResultNativeAdBridge.onSuccess(adDataModel);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // If onSuccess itself throws, this catch also calls
                                                // onFailed, so one load can reach both methods.
                                                // Throwable.getMessage may be null, so the message
                                                // passed here can be null.
                                                onResultNativeAdBridge.onFailed(e.getMessage());
                                            }

                                        }

                                        @Override
                                        public void onAdCancel() {

                                        }

                                        @Override
                                        public void onAdRequest(String sdkName, String adapterName) {
                                            // Uses the session ID saved from the sort-list
                                            // response, so DSP impressions match the sort-list
                                            // impression.
                                            sendDspImpression(mContext, mSessionId, unitId, data.optString("advrtsPrdtCode"), sdkName, adapterName);
                                        }

                                        @Override
                                        public void onAdFailedAdapterName(String sdkName, String adapterName) {
                                            // Sent for each adapter that mediation reports as
                                            // failed, with the session ID and product code of this
                                            // response.
                                            sendPassBackImpression(mContext, mSessionId, unitId, data.optString("advrtsPrdtCode"), sdkName, adapterName);
                                        }
                                    });
                                } else {
                                    LogPrint.d("onResponse : " + jsonObject.optString("message"));
                                    // optString gives "" when "message" is missing, so the
                                    // listener can receive an empty failure message.
                                    onResultNativeAdBridge.onFailed(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                // Catches exceptions thrown while parsing the response, building
                                // the MediationManager, or anywhere else in this handler before it
                                // returns.
                                onResultNativeAdBridge.onFailed(e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while MWRequestSortList is built or execute is called.
            // Failures that come later arrive through onFailure.
            onResultNativeAdBridge.onFailed(e.getMessage());
        }
    }
}
