/*
 * Displays one banner ad chosen by mediation and reports the outcome to an iBannerCallback. loadAd
 * requests a sort list for the unit id and hands its data to a MediationManager. The mediation
 * callback then posts the chosen adapter through MainThreadHandler to prepareAd. prepareAd routes
 * the adapter into video, popcorn, JSON or generic view handling, and renderAdView draws JSON and
 * video ads into an inflated banner_ending_view layout. loadAd and the dispatch helpers share the
 * loading flag and the two report flags. The setters must be called before loadAd.
 */
package com.lorrera.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.LorreraSDK;
import com.lorrera.adapters.AdapterObject;
import com.lorrera.adapters.JsonAdapter;
import com.lorrera.adapters.LorreRaAdPopcornAdapter;
import com.lorrera.adapters.VideoAdapter;
import com.lorrera.imgmodule.ImageModule;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationManager;
import com.lorrera.manager.Utils;
import com.lorrera.manager.iMobonMediationCallback;
import com.lorrera.sdk.api.MWRequestSortList;
import com.lorrera.sdk.api.callbacks.LorreRaApiCallback;
import com.lorrera.sdk.api.common.MWCommonRequestInterface;
import com.lorrera.sdk.callback.iBannerCallback;
import com.lorrera.sdk.models.AdDataResponseModel;
import com.lorrera.sdk.utils.MainThreadHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndingBannerView extends RelativeLayout implements MWCommonRequestInterface {
    // 광고 정보
    private AdapterObject mBannerAdapter;
    /**
     * Cleared by destroy. After that, any dispatch that is still posted finds it null and reports
     * nothing.
     */
    private iBannerCallback mBannerCallback;
    /**
     * Reset to empty on each loadAd and filled from the sort-list response. It is passed to the
     * pass-back and DSP impression reports.
     */
    private String mSessionId = "";
    private String mUnitId;
    /**
     * This field and the two after it are overwritten on each code "01" sort-list response.
     * optString stores an empty string when a key is absent.
     */
    private String mAdvrtsPrdtCode = "";
    private String mExlItlMemo = "";
    private String mIsParallel = "";
    private String mAdType = "";
    private String mAdBname = "";

    private List<String> campaignCodes;
    private List<String> categories;

    /**
     * Makes sure each load reports success at most once.
     */
    private boolean sendSuccessCallback = false;
    /**
     * Only dispatchFail checks this flag and dispatchSuccess never sets it, so a failure posted
     * after a success in the same load still reaches the callback.
     */
    private boolean sendFailCallback = false;

    /**
     * Set by loadAd's compareAndSet and cleared inside each posted dispatch. A second loadAd is
     * ignored until the first load's result has run on the handler.
     */
    private final AtomicBoolean isInLoading = new AtomicBoolean(false);

    public EndingBannerView(Context context) {
        super(context);

        setGravity(Gravity.CENTER);
        LorreraSDK.initSDK(context);
    }

    /**
     * Decides which adapter becomes mBannerAdapter. A JsonAdapter whose first entry in data.data
     * has a non-empty videoAd or custom10 is replaced by a new VideoAdapter built from the same ad
     * data; any other adapter is stored unchanged. It returns false only when parsing throws, for
     * example when the response has no top-level "data" object and optJSONObject yields null.
     */
    private boolean checkJsonAd(AdapterObject adapterObject) {
        try {
            if (adapterObject instanceof JsonAdapter) {

                // The boolean useParallel is turned into its string form for the VideoAdapter
                // constructor.
                String useParallel = String.valueOf(((JsonAdapter) adapterObject).useParallel);

                String resultJson = adapterObject.getAdData().jsonData;
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONArray data = jsonObject.optJSONObject("data").optJSONArray("data");
                if (data != null && data.length() > 0) {
                    String videoAd = data.getJSONObject(0).optString("videoAd");
                    String vastTag = data.getJSONObject(0).optString("custom10");
                    if (!videoAd.isEmpty() || !vastTag.isEmpty()) {
                        VideoAdapter videoAdapter = new VideoAdapter(getContext(), adapterObject.getName(), adapterObject.getUnitId(), mExlItlMemo, mAdType, adapterObject.getAdData(), false, mUnitId, useParallel, mAdBname);

                        // videoAd takes priority. With videoAd "" and custom10 set, the VAST path
                        // runs; with both set, only videoAd is used, together with pUrl from the
                        // same entry.
                        if (!videoAd.isEmpty()) {
                            videoAdapter.initVideoAd(videoAd, data.getJSONObject(0).optString("pUrl"), null);
                        } else {
                            videoAdapter.initVastVideo(vastTag, null);
                        }

                        // From here on, the type checks in prepareAd and renderAdView see a
                        // VideoAdapter rather than the original JsonAdapter.
                        mBannerAdapter = videoAdapter;
                        return true;
                    }
                }
            }

            mBannerAdapter = adapterObject;


        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Posts the failure report to the handler, and the message goes straight to
     * onLoadedAdInfo(false, ...).
     */
    private void dispatchFail(String message) {
        MainThreadHandler.post(() -> {
            try {
                isInLoading.set(false);

                if (sendFailCallback) return;
                sendFailCallback = true;
                // Marking success as sent too keeps a late success from following a failure in the
                // same load.
                sendSuccessCallback = true;
                if (mBannerCallback != null)
                    mBannerCallback.onLoadedAdInfo(false, message);
            } catch (Exception e) {
                // If the guarded block throws, the failure is still reported, bypassing the
                // once-only check.
                if (mBannerCallback != null)
                    mBannerCallback.onLoadedAdInfo(false, message);
            }
        });
    }

    /**
     * The flag check runs inside the posted task, so two successes posted close together still
     * produce a single report.
     */
    private void dispatchSuccess() {
        MainThreadHandler.post(() -> {
            try {
                isInLoading.set(false);
                if (sendSuccessCallback) return;
                sendSuccessCallback = true;
                if (mBannerCallback != null)
                    mBannerCallback.onLoadedAdInfo(true, "");
            } catch (Exception e) {
                // If the guarded report throws, success is sent again with the exception text as
                // its message.
                if (mBannerCallback != null)
                    mBannerCallback.onLoadedAdInfo(true, e.getMessage());
            }
        });
    }

    /**
     * 광고 시콴스
     * 비디오 , 팝콘 , json 광고 처리 및 비디오와 팝콘 광고 로딩 처리
     **/

    private void prepareAd(AdapterObject adapterObject) {
        // A false result here means the JSON could not be parsed, and nothing has been displayed
        // yet.
        if (!checkJsonAd(adapterObject)) {
            LogPrint.d("checkJsonAd false");
            dispatchFail("No fill");
            return;
        }

        // Video ads report only after the adapter's listener fires. true leads to renderAdView and
        // false to a No fill failure.
        if (mBannerAdapter instanceof VideoAdapter) {
            ((VideoAdapter) mBannerAdapter).setOnVideoListener(loaded -> {
                if (!loaded) {
                    dispatchFail("No fill");
                } else
                    renderAdView();
            });

        } else if (mBannerAdapter instanceof LorreRaAdPopcornAdapter) {
            try {
                // Popcorn ads skip the inflated layout. Their view is added directly, and clicks
                // on it go to onAdClicked.
                removeAllViews();

                LorreRaAdPopcornAdapter adPopcornAdapter = (LorreRaAdPopcornAdapter) mBannerAdapter;
                if (adPopcornAdapter.getAdView() != null) {
                    View popcornView = (View) adPopcornAdapter.getAdView();
                    addView(popcornView);
                    popcornView.setOnClickListener(view -> {
                        if (mBannerCallback != null) {
                            mBannerCallback.onAdClicked();
                        }
                    });
                    dispatchSuccess();
                } else {
                    dispatchFail("No fill");
                }
            } catch (Exception e) {
                dispatchFail(e.getMessage());
            }

        } else if (mBannerAdapter instanceof JsonAdapter) {
            // JSON ads need no loading step, so they are drawn at once.
            renderAdView();
        } else {
            // Any other adapter type is expected to supply a ready View. A null view or a failed
            // cast ends in No fill.
            try {
                removeAllViews();
                View adView = (View) mBannerAdapter.getAdView();
                if (adView == null) {
                    dispatchFail("No fill");
                    return;
                }
                addView(adView);
                dispatchSuccess();
            } catch (Exception ignored) {
                dispatchFail("No fill");
            }
        }
    }

    /**
     * Builds the banner_ending_view layout for JSON and video adapters and adds it full size and
     * centered. Any other adapter type fails with No fill.
     */
    private void renderAdView() {
        try {
            // Earlier content is cleared first so that a reload does not stack banners.
            removeAllViews();
            if (mBannerAdapter == null) {
                dispatchFail("No fill");
                return;
            }
        } catch (Exception e) {
            dispatchFail(e.getLocalizedMessage());
            return;
        }

        try {
            LogPrint.d("data : " + mBannerAdapter.getAdData());
            // The parent is passed only for layout params. Because attachToRoot is false, the view
            // is added later with explicit MATCH_PARENT params.
            View rlRoot = LayoutInflater.from(getContext()).inflate(R.layout.banner_ending_view, (ViewGroup) getParent(), false);

            FrameLayout mediaContainer = rlRoot.findViewById(R.id.mediaContainerView);
            LinearLayout llText = rlRoot.findViewById(R.id.layoutText);
            ImageView imgThumb = rlRoot.findViewById(R.id.imgThumbnail);
            TextView tvTitle = rlRoot.findViewById(R.id.tvTitle);
            TextView tvDesc = rlRoot.findViewById(R.id.tvDesc);

            if (mBannerAdapter instanceof JsonAdapter) {
                if (mBannerAdapter.getAdData() == null) {
                    dispatchFail("No fill");
                    return;
                }
                // The JSON text is parsed again from getAdData().jsonData, and the first ad of the
                // model supplies every field below.
                AdDataResponseModel dataResponseModel = new AdDataResponseModel(new JSONObject(mBannerAdapter.getAdData().jsonData));
                ImageModule.with(getContext()).load(dataResponseModel.getData().getFirstAd().getpImg()).fitCenter().into(imgThumb);
                imgThumb.setVisibility(View.VISIBLE);


                // Ads whose exid starts with either prefix show only the image, with the text
                // block hidden.
                if (mBannerAdapter.getAdData().exid.startsWith("MOBWADS") || mBannerAdapter.getAdData().exid.startsWith("MOBWITHAD")) {
                    llText.setVisibility(GONE);
                } else {
                    // The title falls back to aTitle when pNm is empty.
                    if (!dataResponseModel.getData().getFirstAd().getpNm().isEmpty()) {
                        tvTitle.setText(dataResponseModel.getData().getFirstAd().getpNm());
                    } else {
                        tvTitle.setText(dataResponseModel.getData().getFirstAd().getaTitle());
                    }

                    // A non-empty pCode shows a price line: getDcPrice when pDcPrice is non-empty,
                    // otherwise getPrice. Without pCode, the first non-empty of desc, descWeb and
                    // aDesc1 is used. If all three are empty, the layout's own text stays.
                    if (!dataResponseModel.getData().getFirstAd().getpCode().isEmpty()) {
                        if (!dataResponseModel.getData().getFirstAd().getpDcPrice().isEmpty()) {
                            tvDesc.setText(dataResponseModel.getData().getFirstAd().getDcPrice());
                        } else {
                            tvDesc.setText(dataResponseModel.getData().getFirstAd().getPrice());
                        }
                    } else {
                        if (!dataResponseModel.getData().getFirstAd().getDesc().isEmpty()) {
                            tvDesc.setText(dataResponseModel.getData().getFirstAd().getDesc());
                        } else if (!dataResponseModel.getData().getFirstAd().getDescWeb().isEmpty()) {
                            tvDesc.setText(dataResponseModel.getData().getFirstAd().getDescWeb());
                        } else if (!dataResponseModel.getData().getFirstAd().getaDesc1().isEmpty()) {
                            tvDesc.setText(dataResponseModel.getData().getFirstAd().getaDesc1());
                        }
                    }
                }

                // A click opens pUrl through Utils.getBrowserPackageName, notifies the listener,
                // then sends the click trackers. performAdClick repeats the same steps for JSON
                // ads.
                rlRoot.setOnClickListener(v -> {
                    Utils.getBrowserPackageName(getContext(), dataResponseModel.getData().getFirstAd().getpUrl(), false);
                    if (mBannerCallback != null)
                        mBannerCallback.onAdClicked();

                    CommonUtils.sendClickTrackersEvent(getContext(), dataResponseModel.getData().getFirstAd());
                });

                // Impression trackers are sent as soon as the JSON view is built, before it is
                // attached.
                CommonUtils.sendImpressTrackersEvent(getContext(), dataResponseModel.getData().getFirstAd());

            } else if (mBannerAdapter instanceof VideoAdapter) {
                VideoAdapter videoAdapter = (VideoAdapter) mBannerAdapter;
                View playerView = (View) mBannerAdapter.getAdView();

                if (mediaContainer != null && playerView != null) {
                    // Playback starts before the player view is placed in the media container.
                    videoAdapter.playVideo();
                    mediaContainer.addView(playerView);
                } else {
                    dispatchFail("No fill");
                    return;
                }
            } else {
                dispatchFail("No fill");
                return;
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rlRoot, params);

            // A second impression report goes to sendImpressionWith, inherited from
            // MWCommonRequestInterface. It applies to any adapter carrying non-empty JSON,
            // including video adapters that checkJsonAd built from JSON data.
            if (mBannerAdapter.getAdData() != null && !mBannerAdapter.getAdData().jsonData.isEmpty()) {
                AdDataResponseModel dataResponseModel = new AdDataResponseModel(new JSONObject(mBannerAdapter.getAdData().jsonData));
                if (dataResponseModel.getData() != null) {
                    sendImpressionWith(getContext(), dataResponseModel.getData().getFirstAd().getCustom08(), dataResponseModel.getData().getImpUrl());
                }
            }

            dispatchSuccess();
        } catch (Exception e) {
            // The inner catch covers only dispatchFail itself throwing, and it retries with that
            // exception's message.
            try {
                dispatchFail(e.getLocalizedMessage());
            } catch (Exception ex) {
                dispatchFail(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Releases the adapter and the listener, then clears child views. Exceptions are swallowed, so
     * it can be called at any point, including before loadAd.
     */
    public void destroy() {
        try {
            if (mBannerAdapter != null) {
                mBannerAdapter.destroy();
                mBannerAdapter = null;
            }

            mBannerCallback = null;

            this.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Starts one load cycle. A call made while a load is running returns at once. The session id
     * and both report flags are reset, and with no network a noConnectNetwork failure is posted.
     */
    public void loadAd() {
        if (!isInLoading.compareAndSet(false, true))
            return;

        mSessionId = "";
        sendSuccessCallback = false;
        sendFailCallback = false;

        if (!Utils.isConnectNetwork(getContext())) {
            dispatchFail("noConnectNetwork");
            return;
        }

        MWRequestSortList mwRequestAd = new MWRequestSortList(getContext(), mUnitId);
        mwRequestAd.execute(new LorreRaApiCallback() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // Only code "01" proceeds. Any other code ends as No fill, and a missing data
                    // object ends with the parse error's message.
                    if (TextUtils.equals(jsonObject.optString("code"), "01")) {
                        mSessionId = jsonObject.optString("sessionId");
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        mAdvrtsPrdtCode = jsonData.optString("advrtsPrdtCode");
                        mExlItlMemo = jsonData.optString("exlItlMemo");
                        mAdBname = jsonData.optString("adBname");
                        mIsParallel = Utils.checkParallelYn(jsonData.optString("sortListParallelYn"));
                        // The sort-list impression is reported before mediation starts, using the
                        // session id just read.
                        sendSortListImpression(getContext(), mUnitId, mAdvrtsPrdtCode, mSessionId);

                        // campaignCodes and categories are read at this point, so setting them
                        // later affects only the next load.
                        mediationManager = new MediationManager(getContext(), jsonData, "ENDING_BANNER", null, campaignCodes, categories);
                        mediationManager.LoadMediation(mediationCallback);

                    } else
                        dispatchFail("No fill");
                } catch (Exception e) {
                    dispatchFail(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A request failure is reported with the IOException's message.
                dispatchFail(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Triggers a click on the current ad without a touch. JSON ads repeat the banner's click
     * steps, video ads need a player view and popcorn ads need an ad view. In every other case,
     * only a log line is written.
     */
    public void performAdClick() {
        try {
            if (mBannerAdapter instanceof JsonAdapter) {
                if (mBannerAdapter.getAdData() != null) {
                    AdDataResponseModel dataResponseModel = new AdDataResponseModel(new JSONObject(mBannerAdapter.getAdData().jsonData));
                    Utils.getBrowserPackageName(getContext(), dataResponseModel.getData().getFirstAd().getpUrl(), false);
                    if (mBannerCallback != null)
                        mBannerCallback.onAdClicked();

                    CommonUtils.sendClickTrackersEvent(getContext(), dataResponseModel.getData().getFirstAd());

                } else {
                    LogPrint.d("failed performAdClicked");
                }
            } else if (mBannerAdapter instanceof VideoAdapter) {
                VideoAdapter videoAdapter = (VideoAdapter) mBannerAdapter;
                View playerView = (View) mBannerAdapter.getAdView();
                if (playerView == null) {
                    LogPrint.d("failed performAdClicked");
                    return;
                }
                videoAdapter.performAdClick();
            } else if (mBannerAdapter instanceof LorreRaAdPopcornAdapter) {
                try {
                    LorreRaAdPopcornAdapter adPopcornAdapter = (LorreRaAdPopcornAdapter) mBannerAdapter;
                    if (adPopcornAdapter.getAdView() != null) {
                        adPopcornAdapter.performClickForBannerView();
                    } else {
                        LogPrint.d("failed performAdClicked");
                    }
                } catch (Exception e) {
                    LogPrint.d("failed performAdClicked");
                }

            } else
                LogPrint.d("failed performAdClicked");
        } catch (Exception e) {
            LogPrint.d("failed performAdClicked");
        }
    }


    private MediationManager mediationManager;

    /**
     * Receives mediation results. Only onAdAdapter leads to a display, while failure, pass-back
     * and DSP events are forwarded as reports.
     */
    private final iMobonMediationCallback mediationCallback = new iMobonMediationCallback() {
        @Override
        public void onAdAdapter(AdapterObject adapterObject) {
            // A null adapter means mediation found nothing to show.
            if (adapterObject == null) {
                dispatchFail("No fill");
                return;
            }

            // 메인 thread 에서 작업
            MainThreadHandler.post(() -> onAdapterLoaded(adapterObject));
        }

        @Override
        public void onLoadedAdData(String exId, AdapterObject adapterObject) {
        }

        // Each adapter that fails during mediation is reported as a pass-back with its exId and
        // message.
        @Override
        public void onAdFailedAdapterName(String exId, String message) {
            // 패스백 해당 ID에 대해서
            sendPassBackImpression(getContext(), mSessionId, mUnitId, mAdvrtsPrdtCode, exId, message);
        }

        @Override
        public void onAdFailedToLoad(AdapterObject adapterObject, String message) {
            // The failed adapter is released before the failure is reported.
            if (adapterObject != null)
                adapterObject.destroy();
            dispatchFail(message);
        }

        // Each DSP request is reported with its exId and price.
        @Override
        public void onAdRequest(String exId, String price) {
            // Dsp 해당 ID에 대해서
            sendDspImpression(getContext(), mSessionId, mUnitId, mAdvrtsPrdtCode, exId, price);
        }

        @Override
        public void onAppFinish() {

        }

        @Override
        public void onAdClicked() {
            if (mBannerCallback != null) {
                mBannerCallback.onAdClicked();
            }
        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdClosed() {

        }

        // The previous adapter is destroyed before the new one is prepared. mBannerAdapter still
        // refers to it until checkJsonAd replaces it.
        private void onAdapterLoaded(AdapterObject adapterObject) {
            if (mBannerAdapter != null) {
                mBannerAdapter.destroy();
            }
            prepareAd(adapterObject);
        }

        @Override
        public void onAdFailedToOpen() {

        }

        @Override
        public void onAdComplete() {

        }

        @Override
        public void onAdSkip() {

        }

        @Override
        public void onAdCancel() {

        }

        @Override
        public void onAdDisplayed() {

        }
    };

    /**
     * Must be set before loadAd, which reads it for the sort-list request and the impression
     * reports.
     */
    public EndingBannerView setBannerUnitId(String unitId) {
        mUnitId = unitId;
        return this;
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public EndingBannerView setListener(iBannerCallback callback) {
        mBannerCallback = callback;
        return this;
    }

    public EndingBannerView setCampaignCodes(List<String> campaignCodes) {
        this.campaignCodes = campaignCodes;
        return this;
    }

    public EndingBannerView setCategory(List<String> categories) {
        this.categories = categories;
        return this;
    }
}
