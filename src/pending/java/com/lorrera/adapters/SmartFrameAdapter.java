/*
 * Loads a framed ad from a remote request, builds its view from one of four inflated layouts, and
 * serves that view through a container that callers can obtain before any ad arrives. load sends
 * the request, and its callback parses the JSON reply into an AdDataFrameModel stored in
 * dataModel. updateUI then posts to MainThreadHandler, where setFrameUI inflates and binds the
 * layout and fires the impression URL. The result replaces whatever the container held. Each
 * outcome reaches the optional MediationAdListener, but setAdListener must be called before load
 * for the early outcomes to be heard.
 */
package com.lorrera.adapters;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.imgmodule.ImageModule;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.manager.Utils;
import com.lorrera.sdk.R;
import com.lorrera.sdk.api.MWRequestCustomURL;
import com.lorrera.sdk.api.MWRequestFrameAd;
import com.lorrera.sdk.api.callbacks.LorreRaApiResponseCallback;
import com.lorrera.sdk.loader.MMAdData;
import com.lorrera.sdk.models.AdDataFrameModel;
import com.lorrera.sdk.models.AdDataFrameSubModel;
import com.lorrera.sdk.models.AdDataResponseModel;
import com.lorrera.sdk.models.LorreraAdCategoryModel;
import com.lorrera.sdk.utils.MainThreadHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getAdView, isLoaded and setAdListener all read state that load fills in later, so callers can
 * hold the returned container while it is still empty.
 */
public class SmartFrameAdapter extends AdapterObject {

    private final Context mContext;
    /**
     * Holds the constructor's size argument and is sent as the zone argument of the frame request.
     */
    private final String mZoneId;
    private final String mUnitId, mExid;
    private final LorreraAdCategoryModel lorreraAdCategoryModel;
    /**
     * Optional and replaceable at any time; every callback site checks it for null and reads it
     * when the callback runs, not when load was called.
     */
    private MediationAdListener mediationAdListener;
    /**
     * Stays null until a successful, fully parsed reply; isLoaded reports only this field.
     */
    private AdDataFrameModel dataModel;
    /**
     * Created once and returned by getAdView from the start; it stays empty until updateUI adds a
     * frame.
     */
    private final FrameLayout containerLayout;

    /**
     * Only stores the request parameters and creates the empty container; no network or view work
     * happens until load.
     */
    public SmartFrameAdapter(Context context,
                             String exId,
                             String unitId,
                             String size,
                             String bgType,
                             LorreraAdCategoryModel lorreraAdCategoryModel,
                             MMAdData mmData,
                             boolean isTestDevice) {
        // bgType and mmData are only handed to the superclass; this class never reads them again.
        super(exId,unitId,bgType,mmData,isTestDevice);
        mContext = context;
        mUnitId = unitId;
        // The size argument is what the frame request receives as its zone value, which is why it
        // is stored under this name.
        mZoneId = size;
        mExid = exId;
        this.lorreraAdCategoryModel = lorreraAdCategoryModel;

        LogPrint.d("mZoneId : " + mZoneId);

        containerLayout = new FrameLayout(mContext);
    }

    /**
     * Maps the model's frame id to a layout, inflates it, binds every view that layout contains,
     * and sends the impression request. It returns the view, or null when the frame id is unknown
     * or any step throws. In both null cases the listener has already heard a failure, and
     * updateUI adds a second failure on top of it.
     */
    private View setFrameUI(AdDataFrameModel dataModel) {

        try {
            int type;
            String frameId = dataModel.getFrameId();
            // Matches exact strings only, so an id with different case or extra spaces falls to
            // -1; a null id would throw here and end in the catch block.
            switch (frameId) {
                case "FB_FRB_001":
                    type = 1;
                    break;
                case "FB_FRB_002":
                    type = 2;
                    break;
                case "FB_FRB_003":
                    type = 3;
                    break;
                case "FB_FRB_004":
                    type = 4;
                    break;
                default:
                    type = -1;
                    break;
            }

            View vFrame = null;
            // Only types 1 to 4 map to a layout; -1 leaves vFrame null so the method returns
            // before binding anything.
            switch (type) {
                case 1:
                    vFrame = View.inflate(mContext, R.layout.whowho_type_1, null);
                    break;
                case 2:
                    vFrame = View.inflate(mContext, R.layout.whowho_type_2, null);
                    break;
                case 3:
                    vFrame = View.inflate(mContext, R.layout.whowho_type_3, null);
                    break;
                case 4:
                    vFrame = View.inflate(mContext, R.layout.whowho_type_4, null);
                    break;
                default:
                    // Reports the unknown frame id here; updateUI will still report its own
                    // failure when null comes back.
                    if (mediationAdListener != null) {
                        mediationAdListener.onAdFailedToLoad("NO FRAME");
                    }
                    break;
            }
            if (vFrame == null) return null;

            // Every lookup may return null because each layout can leave out any of these ids;
            // each slot below is bound only when its view exists.
            ImageView logoImg = vFrame.findViewById(R.id.logoImg);
            ImageView mainImg = vFrame.findViewById(R.id.mainImg);
            ImageView subImg1 = vFrame.findViewById(R.id.subImg1);
            ImageView subImg2 = vFrame.findViewById(R.id.subImg2);
            ImageView subImg3 = vFrame.findViewById(R.id.subImg3);

            TextView mainTitle = vFrame.findViewById(R.id.mainTitle);
            TextView mainSubTitle = vFrame.findViewById(R.id.mainSubTitle);
            TextView mainDesc1 = vFrame.findViewById(R.id.mainDesc1);
            TextView mainDesc2 = vFrame.findViewById(R.id.mainDesc2);

            LinearLayout mainlayout = vFrame.findViewById(R.id.mainLayout);
            LinearLayout subLayout1 = vFrame.findViewById(R.id.subLayout1);
            LinearLayout subLayout2 = vFrame.findViewById(R.id.subLayout2);
            LinearLayout subLayout3 = vFrame.findViewById(R.id.subLayout3);

            TextView subTitle1 = vFrame.findViewById(R.id.subTitle1);
            TextView subTitle2 = vFrame.findViewById(R.id.subTitle2);
            TextView subTitle3 = vFrame.findViewById(R.id.subTitle3);
            TextView subMainTitle1 = vFrame.findViewById(R.id.subMainTitle1);
            TextView subsubTitle1 = vFrame.findViewById(R.id.subSubTitle1);
            TextView subDesc1 = vFrame.findViewById(R.id.subDesc1);
            TextView subDesc2 = vFrame.findViewById(R.id.subDesc2);
            TextView delibNo = vFrame.findViewById(R.id.delibNo);

            // Loads the logo scaled with fitCenter, while the main image uses centerInside and the
            // sub images use centerCrop.
            if (logoImg != null) {
                // logoImg
                ImageModule.with(mContext)
                        .load(dataModel.getLogoImg())
                        .fitCenter()
                        .into(logoImg);

                // The click lambdas capture the dataModel parameter, so a click always uses the
                // model this frame was built from, even if a later load replaces the field.
                logoImg.setOnClickListener(view -> {

                    LogPrint.d("logoImg clicked");

                    // Hands the logo's mobile landing URL to the helper; the non-mobile
                    // logoLandingUrl is parsed but never read here.
                    Utils.getBrowserPackageName(
                            mContext,
                            dataModel.getLogoLandingMUrl(),
                            false);

                    if (mediationAdListener != null) mediationAdListener.onAdClicked();
                });
            }

            // The main layout and the main image both send the same mainLandingMUrl and both
            // report a click, so a tap that reaches either one counts once.
            if(mainlayout != null) {
                mainlayout.setOnClickListener(view -> {
                    LogPrint.d("mainLayout clicked");

                    Utils.getBrowserPackageName(
                            mContext,
                            dataModel.getMainLandingMUrl(),
                            false);

                    if (mediationAdListener != null) mediationAdListener.onAdClicked();

                });
            }

            // mainImg
            if (mainImg != null) {
                // Binds the main image only when the inflated layout contains it.
                ImageModule.with(mContext)
                        .load(dataModel.getMainImg())
                        .centerInside()
                        .into(mainImg);

                mainImg.setOnClickListener(view -> {

                    LogPrint.d("mainImg clicked");

                    Utils.getBrowserPackageName(
                            mContext,
                            dataModel.getMainLandingMUrl(),
                            false);

                    if (mediationAdListener != null) mediationAdListener.onAdClicked();

                });
            }

            // An empty title hides the view with INVISIBLE so it still takes up space; a null
            // title would throw and end in the catch block. A title that is present is passed to
            // Utils.setEllipsizedText instead of setText.
            if (mainTitle != null) {
                if(dataModel.getMainTitle().isEmpty()){
                    mainTitle.setVisibility(View.INVISIBLE);
                } else {
                    Utils.setEllipsizedText(mainTitle,
                            dataModel.getMainTitle());
                }
            }

            // Uses the same empty-means-INVISIBLE rule as the title, but sets the text directly
            // with no ellipsizing helper.
            if (mainSubTitle != null) {
                if(dataModel.getMainSubTitle().isEmpty()){
                    mainSubTitle.setVisibility(View.INVISIBLE);
                } else {
                    mainSubTitle.setText(dataModel.getMainSubTitle());
                }

            }

            if (mainDesc1 != null) {
                if(dataModel.getMainDesc1().isEmpty()){
                    mainDesc1.setVisibility(View.INVISIBLE);
                } else {
                    mainDesc1.setText(dataModel.getMainDesc1());
                }

            }

            if (mainDesc2 != null) {
                if(dataModel.getMainDesc2().isEmpty()){
                    mainDesc2.setVisibility(View.INVISIBLE);
                } else {
                    mainDesc2.setText(dataModel.getMainDesc2());
                }

            }

            // Parsed values come from optString, so a missing key gives an empty string, which
            // hides this view.
            if(delibNo != null) {
                if(dataModel.getDelibNo().isEmpty()){
                    delibNo.setVisibility(View.INVISIBLE);
                } else {
                    delibNo.setText(dataModel.getDelibNo());
                }
            }

            // The number of sub entries chooses how many sub slots are filled. Counts of 3, 2, 1
            // and 0 each have a case, and any count above 3 matches none, so the sub views are
            // left as inflated.
            int subDataSize = dataModel.getSubData().size();

            switch (subDataSize) {
                // Fills all three sub slots with entries 0, 1 and 2, and hides no layout.
                case 3:
                    // 3개 테이터 있음

                    if (subLayout1 != null) {
                        subLayout1.setOnClickListener(view -> {
                            LogPrint.d("subLayout1 clicked");
                            // A tap on a view that is not VISIBLE is ignored, so a hidden slot
                            // never reports a click or opens a URL.
                            if(subLayout1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    if (subLayout2 != null) {
                        subLayout2.setOnClickListener(view -> {
                            LogPrint.d("subLayout2 clicked");
                            if(subLayout2.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(1).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();
                        });

                    }
                    if (subLayout3 != null) {
                        subLayout3.setOnClickListener(view -> {
                            LogPrint.d("subLayout3 clicked");
                            if(subLayout3.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(2).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }


                    // Sub images load with centerCrop, so they fill their slot and may be trimmed,
                    // unlike the main image.
                    if (subImg1 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(0).getSubImg())
                                .centerCrop()
                                .into(subImg1);

                        subImg1.setOnClickListener(view -> {

                            LogPrint.d("subImg1 clicked");
                            if(subImg1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    if (subImg2 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(1).getSubImg())
                                .centerCrop()
                                .into(subImg2);

                        subImg2.setOnClickListener(view -> {
                            LogPrint.d("subImg2 clicked");
                            if(subImg2.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(1).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    if (subImg3 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(2).getSubImg())
                                .centerCrop()
                                .into(subImg3);

                        subImg3.setOnClickListener(view -> {

                            LogPrint.d("subImg3 clicked");
                            if(subImg3.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(2).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    // Sub titles show the entry's subSubTitle; in this case subTitle is never
                    // read.
                    if (subTitle1 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle1.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle1.setText(subSubTitle);
                        }

                    }
                    if (subTitle2 != null) {
                        String subSubTitle = dataModel.getSubData().get(1).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle2.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle2.setText(subSubTitle);
                        }

                    }
                    if (subTitle3 != null) {
                        String subSubTitle = dataModel.getSubData().get(2).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle3.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle3.setText(subSubTitle);
                        }
                    }
                    break;
                // With two entries only slots 1 and 2 are bound, and slot 3 is hidden with
                // INVISIBLE so the row keeps its spacing.
                case 2:

                    // 2개 데이터 있음
                    if (subLayout3 != null) {
                        // Hiding the third layout also makes its click handler, if the layout set
                        // one, return early because of the visibility check.
                        subLayout3.setVisibility(View.INVISIBLE);
                    }

                    if (subLayout1 != null) {

                        subLayout1.setOnClickListener(view -> {
                            LogPrint.d("subLayout1 clicked");
                            if(subLayout1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    if (subLayout2 != null) {

                        subLayout2.setOnClickListener(view -> {
                            LogPrint.d("subLayout2 clicked");
                            if(subLayout2.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(1).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }
                    if (subImg1 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(0).getSubImg())
                                .centerCrop()
                                .into(subImg1);

                        subImg1.setOnClickListener(view -> {
                            LogPrint.d("subImg1 clicked");
                            if(subImg1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });

                    }
                    if (subImg2 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(1).getSubImg())
                                .centerCrop()
                                .into(subImg2);

                        subImg2.setOnClickListener(view -> {
                            LogPrint.d("subImg2 clicked");
                            if(subImg2.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(1).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }

                    if (subTitle1 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle1.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle1.setText(subSubTitle);
                        }

                    }
                    if (subTitle2 != null) {
                        String subSubTitle = dataModel.getSubData().get(1).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle2.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle2.setText(subSubTitle);
                        }

                    }
                    break;
                // With one entry, slots 2 and 3 are hidden and slot 1 gets a richer binding that
                // includes the entry's subTitle and both descriptions.
                case 1:

                    // 1개 테이터 있음

                    if (subLayout2 != null) {
                        subLayout2.setVisibility(View.INVISIBLE);
                    }

                    if (subLayout3 != null) {
                        subLayout3.setVisibility(View.INVISIBLE);
                    }

                    if (subLayout1 != null) {
                        subLayout1.setOnClickListener(view -> {
                            LogPrint.d("subLayout1 clicked");
                            if(subLayout1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });
                    }

                    if (subImg1 != null) {
                        ImageModule.with(mContext)
                                .load(dataModel.getSubData().get(0).getSubImg())
                                .centerCrop()
                                .into(subImg1);
                        subImg1.setOnClickListener(view -> {
                            LogPrint.d("subImg1 clicked");
                            if(subImg1.getVisibility() != View.VISIBLE) return;
                            Utils.getBrowserPackageName(
                                    mContext,
                                    dataModel.getSubData().get(0).getSubLandingMUrl(),
                                    false);

                            if (mediationAdListener != null) mediationAdListener.onAdClicked();

                        });

                    }

                    // subTitle1 and subsubTitle1 both receive subSubTitle, so a layout that
                    // contains both shows the same text twice.
                    if (subTitle1 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subTitle1.setVisibility(View.INVISIBLE);
                        } else {
                            subTitle1.setText(subSubTitle);
                        }
                    }

                    // Only this case reads the entry's subTitle; it is shortened through
                    // Utils.setEllipsizedText like the main title.
                    if (subMainTitle1 != null) {
                        String subtitle = dataModel.getSubData().get(0).getSubTitle();
                        if(subtitle.isEmpty()){
                            subMainTitle1.setVisibility(View.INVISIBLE);
                        } else {
                            Utils.setEllipsizedText(subMainTitle1,subtitle);
                        }
                    }
                    if (subsubTitle1 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubSubTitle();
                        if(subSubTitle.isEmpty()){
                            subsubTitle1.setVisibility(View.INVISIBLE);
                        } else {
                            subsubTitle1.setText(subSubTitle);
                        }
                    }
                    // The local named subSubTitle actually holds subDesc1 here and subDesc2 below;
                    // the empty-means-INVISIBLE rule is the same.
                    if (subDesc1 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubDesc1();
                        if(subSubTitle.isEmpty()){
                            subDesc1.setVisibility(View.INVISIBLE);
                        } else {
                            subDesc1.setText(subSubTitle);
                        }
                    }
                    if (subDesc2 != null) {
                        String subSubTitle = dataModel.getSubData().get(0).getSubDesc2();
                        if(subSubTitle.isEmpty()){
                            subDesc2.setVisibility(View.INVISIBLE);
                        } else {
                            subDesc2.setText(subSubTitle);
                        }
                    }
                    break;
                // With no entries, the sub layouts use GONE rather than INVISIBLE, so they
                // collapse and free their space.
                case 0:
                    if (subLayout1 != null)
                        subLayout1.setVisibility(View.GONE);
                    if (subLayout2 != null)
                        subLayout2.setVisibility(View.GONE);
                    if (subLayout3 != null)
                        subLayout3.setVisibility(View.GONE);

                    break;
            }

            // The impression request is sent only after every bind has succeeded, and once for
            // each call of this method. The check also skips the literal text "null", which
            // optString returns on Android when the JSON value is null.
            if (dataModel.getImpsUrl() != null && !dataModel.getImpsUrl().isEmpty() && !dataModel.getImpsUrl().equals("null")) {
                MWRequestCustomURL.requestWith(mContext,
                        dataModel.getImpsUrl(),
                        "Frame Impression");
            }

            return vFrame;

        } catch (Exception e) {
            // Any exception thrown during binding, such as a null field or a missing sub entry, is
            // reported with its message, and no impression is sent.
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad("Frame error - "+e.getMessage());
            }
            // Returning null here makes updateUI report a second failure ("NO FILL").
            return null;
        }

    }

    /**
     * Runs the superclass load first and then sends the frame request. The whole result arrives
     * later through the callback, and nothing is done synchronously beyond sending the request.
     */
    @Override
    public void load(String imgUrl) {
        super.load(imgUrl);
        // The request carries the exchange id, the zone (the constructor's size), the unit id and
        // the category model; the reply arrives in onSuccess or onFailure.
        MWRequestFrameAd.requestWith(mContext,
                mExid,
                mZoneId,
                mUnitId,
                lorreraAdCategoryModel,
                new LorreRaApiResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {

                        // A reply that is not an AdDataResponseModel throws ClassCastException
                        // here, outside the try, so it is not turned into a listener failure.
                        AdDataResponseModel model = (AdDataResponseModel) data;

                        try {
                            // A reply with isSuccess false becomes the "NO AD" failure, and
                            // dataModel keeps its previous value.
                            if (model.isSuccess()) {

                                String jsonString = model.getJsonString();

                                JSONObject jsonObject = new JSONObject(jsonString);
                                // If the reply has no "data" object, mainData is null and the next
                                // line throws; the catch below reports it as a load failure.
                                JSONObject mainData = jsonObject.optJSONObject("data");

                                // A missing or empty "subData" array leaves subData empty, which
                                // selects case 0 and collapses all sub layouts.
                                JSONArray sdata = mainData.optJSONArray("subData");

                                ArrayList<AdDataFrameSubModel> subData = new ArrayList<>();
                                if(sdata != null && sdata.length() > 0){
                                    for (int i = 0; i < sdata.length(); i++) {
                                        // An array element that is not an object makes
                                        // optJSONObject return null, and the NullPointerException
                                        // ends parsing through the catch block. Missing keys
                                        // become empty strings.
                                        String subImg = sdata.optJSONObject(i).optString("subImg");
                                        String subTitle = sdata.optJSONObject(i).optString("subTitle");
                                        String subSubTitle = sdata.optJSONObject(i).optString("subSubTitle");
                                        String subDesc1 = sdata.optJSONObject(i).optString("subDesc1");
                                        String subDesc2 = sdata.optJSONObject(i).optString("subDesc2");
                                        String subLandingUrl = sdata.optJSONObject(i).optString("subLandingUrl");
                                        String subLandingMUrl = sdata.optJSONObject(i).optString("subLandingMUrl");
                                        subData.add(new AdDataFrameSubModel(subImg,
                                                subTitle,
                                                subSubTitle,
                                                subDesc1,
                                                subDesc2,
                                                subLandingUrl,
                                                subLandingMUrl));
                                    }

                                }

                                // Every top-level field goes through optString, so absent keys
                                // give "" rather than null, and setFrameUI's isEmpty checks then
                                // hide the matching views.
                                String frameId = mainData.optString("frameId");
                                String frameDesc = mainData.optString("frameDesc");
                                String impsUrl = mainData.optString("impsUrl");
                                String logoImg = mainData.optString("logoImg");
                                String logoLandingUrl = mainData.optString("logoLandingUrl");
                                String logoLandingMUrl = mainData.optString("logoLandingMUrl");
                                String delibNo = mainData.optString("delibNo");
                                String mainImg = mainData.optString("mainImg");
                                String mainTitle = mainData.optString("mainTitle");
                                String mainSubTitle = mainData.optString("mainSubTitle");
                                String mainDesc1 = mainData.optString("mainDesc1");
                                String mainDesc2 = mainData.optString("mainDesc2");
                                String mainLandingUrl = mainData.optString("mainLandingUrl");
                                String mainLandingMUrl = mainData.optString("mainLandingMUrl");

                                // The field is assigned before rendering, so isLoaded turns true
                                // even if setFrameUI later fails on this model.
                                dataModel = new AdDataFrameModel(frameId,
                                        frameDesc,
                                        impsUrl,
                                        logoImg,
                                        logoLandingUrl,
                                        logoLandingMUrl,
                                        delibNo,
                                        mainImg,
                                        mainTitle,
                                        mainSubTitle,
                                        mainDesc1,
                                        mainDesc2,
                                        mainLandingUrl,
                                        mainLandingMUrl,
                                        subData);

                                // Rendering is handed to the main thread; this callback returns
                                // without knowing whether a frame was built.
                                updateUI(dataModel);

                            } else {
                                if (mediationAdListener != null) {
                                    mediationAdListener.onAdFailedToLoad("NO AD");
                                }
                            }
                        } catch (Exception e) {
                            // Covers JSON syntax errors and missing structures; the exception's
                            // message is appended to the failure text.
                            if (mediationAdListener != null) {
                                mediationAdListener.onAdFailedToLoad("Frame Ad Load Fail - " + e.getMessage());
                            }
                        }

                    }

                    // A transport or request failure is reported with the same prefix as a parse
                    // failure, so the listener cannot tell the two apart by prefix.
                    @Override
                    public void onFailure(Exception e) {
                        if (mediationAdListener != null) {
                            mediationAdListener.onAdFailedToLoad("Frame Ad Load Fail - " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the same container on every call, whether it is empty or already holds a frame.
     */
    @Override
    public Object getAdView() {
        return containerLayout;
    }

    /**
     * True after the first parsed reply, even if rendering failed, and it stays true through later
     * failed loads because those never clear the field.
     */
    @Override
    public boolean isLoaded() {
        return dataModel != null;
    }

    /**
     * Replaces any earlier listener, and null is accepted; outcomes that arrived before this call
     * are not replayed.
     */
    @Override
    public void setAdListener(MediationAdListener mediationAdListener) {
        this.mediationAdListener = mediationAdListener;
    }

    /**
     * All view inflation and binding runs inside the runnable posted through MainThreadHandler.
     * The container is touched only after a frame has been built, and onAdLoaded fires only after
     * the new frame is attached.
     */
    private void updateUI(AdDataFrameModel dataModel) {

        MainThreadHandler.post(() -> {

            // setFrameUI receives the parameter rather than the field, so a newer load that
            // assigns dataModel before this runnable runs does not change what is rendered here.
            View vFrame = setFrameUI(dataModel);
            // On failure the container keeps any earlier frame, because removeAllViews is not
            // reached.
            if (vFrame == null) {
                if (mediationAdListener != null) {
                    mediationAdListener.onAdFailedToLoad("NO FILL");
                }
                return;
            }

            // Clearing first means a repeated load shows only the newest frame instead of stacking
            // frames.
            containerLayout.removeAllViews();
            containerLayout.addView(vFrame);

            if (mediationAdListener != null) {
                mediationAdListener.onAdLoaded();
            }

        });
    }

}
