/*
 * Wraps the Google Mobile Ads SDK (Ad Manager requests) behind the AdapterObject contract so one
 * adapter instance can load and show a banner, native, interstitial or rewarded ad, chosen by a
 * type string. The constructor starts SDK initialization, and any load requested before it
 * completes is remembered and replayed from onInitialized. Load results come back through SDK
 * callbacks that store the ad object in a field, then call notifyLoaded or notifyFailed to forward
 * the outcome to the MediationAdListener. Interstitial and rewarded ads share one full-screen
 * callback that clears both stored ads once the ad is dismissed or fails to show, so each loaded
 * full-screen ad is shown at most once.
 */
package com.lorrera.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorrera.imgmodule.ImageModule;
import com.lorrera.imgmodule.RequestBuilder;
import com.lorrera.imgmodule.request.BaseRequestOptions;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.manager.nativeadview.NativeAdViewItem;
import com.lorrera.sdk.CommonUtils;

import java.util.Map;

public class LorreRaAdManagerAdapter extends AdapterObject {
	private final Context mContext;
	private MediationAdListener mediationAdListener;
	private AdManagerAdView mAdView;
	private RewardedAd mRewardedAd;
	private final String mUnitId;
	private final String mScriptNo;
	private boolean isInitialized = false;
	/**
	 * Supplies the layout resource and view IDs for native ads, plus the container that receives
	 * the built view; onNativeAdLoaded fails the load if it is still null, so callers set it
	 * before load("NATIVE_AD").
	 */
	public NativeAdViewItem mAdViewItem;
	private AdManagerInterstitialAd mInterstitial = null;
	/**
	 * Set when load is called before SDK initialization finishes; together with loadAdType it lets
	 * onInitialized replay that request.
	 */
	private boolean needLoadAd = false;
	private String loadAdType = "";
	private NativeAd mNativeAd;

	@Override
	public boolean show() {
		// A non-Activity context cannot present a full-screen ad, so the method returns false. The
		// interstitial is checked first, so if both full-screen ads are held, the interstitial is
		// the one shown.
		if (mContext instanceof Activity) {
			if (mInterstitial != null){
				mInterstitial.show((Activity)mContext);
				return true;
			}

			if (mRewardedAd != null) {
				mRewardedAd.show((Activity)mContext, rewardItem -> {
					onRewardEarnedOnShow(rewardItem);
				});
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean show(@NonNull Activity activity) {
		// Same order as show() without arguments, but the given activity is used, so no Activity
		// context is needed.
		if (mInterstitial != null){
			mInterstitial.show(activity);
			return true;
		}

		if (mRewardedAd != null) {
			mRewardedAd.show(activity, rewardItem -> {
				onRewardEarnedOnShowActivity(rewardItem);
			});
			return true;
		}
		return false;
	}

	public LorreRaAdManagerAdapter(@NonNull final Context context, String adName, @NonNull final String unitId, @NonNull final String adType,
								   boolean isBidding, String scriptNo) {
		// mapAdType falls back to the inherited mAdType, so it has to run after the superclass
		// constructor has set that field.
		super(adName, unitId, adType, null, isBidding);
		this.mContext = context;
		this.mUnitId = unitId;
		this.mScriptNo = scriptNo;
		this.mAdType = this.mapAdType(adType);

		// The field initializer has just set isInitialized to false, so this path requests SDK
		// initialization, and onInitialized later replays any pending load.
		if (!this.isInitialized) {
			MobileAds.initialize(this.mContext, initializationStatus -> {
				this.onInitialized(initializationStatus);
			});
		} else {
			this.loadPendingAd();
		}

	}

	@Override
	public void setAdListener(MediationAdListener mediationAdListener) {
		this.mediationAdListener = mediationAdListener;
	}

	@Override
	public void load(String adType) {
		// The type is recorded even when loading is deferred, because loadPendingAd reads
		// loadAdType to repeat the call.
		super.load(adType);
		this.loadAdType = adType;

		if (!this.isInitialized) {
			this.needLoadAd = true;
			return;
		}

		// Any type not matched here is treated as a banner, and resolveBannerSize then picks its
		// size, so an unknown string loads a standard banner.
		if (TextUtils.equals(adType, "NATIVE_AD")) {
			this.loadNativeAd();
		} else if(TextUtils.equals(adType, "INTERSTITIAL") || TextUtils.equals(adType, "INTERSTITIAL_POPUP")) {
			loadInterstitialAd();
		} else if(TextUtils.equals(adType, "ENDING")) {
			this.notifyFailed("해당 DSP에서는 지원하지 않는 기능 입니다.");
		} else if(TextUtils.equals(adType, "REWARD_VIDEO")) {
			loadRewardAd();
		} else {
			this.loadBannerAd(adType);
		}
	}

	@Override
	public boolean isLoaded() {
		// Only full-screen ads count. Banner and native loads are reported through the listener
		// and leave this false.
		return (this.mInterstitial != null || this.mRewardedAd != null);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogPrint.d("onResume");
		if (this.mAdView != null) {
			this.mAdView.resume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			if (this.mAdView != null) {
				this.mAdView.pause();
			}

		} catch (Exception e) {
			LogPrint.d("[LorreRaAdmobAdapter] " + e.getLocalizedMessage());
		}

	}

	@Override
	public void destroy() {
		super.destroy();
		LogPrint.d("destroy");

		// Clearing the references makes isLoaded false and show return false until a new load
		// succeeds.
		try {
			if (this.mAdView != null) {
				this.mAdView.destroy();
			}

			if (this.mNativeAd != null) {
				this.mNativeAd.destroy();
			}

			this.mNativeAd = null;
			this.mAdView = null;
			this.mInterstitial = null;
			this.mRewardedAd = null;
		} catch (Exception e) {
			LogPrint.d("[LorreRaAdmobAdapter] " + e.getLocalizedMessage());
		}

	}

	@Override
	public Object getAdView() {
		return this.mAdView;
	}

	@Override
	public boolean canUseNativeAdView() {
		return true;
	}

	/**
	 * Both banner sizes share one code. A type with no case keeps the current mAdType value, so
	 * "NATIVE_AD" or "ENDING" leaves the superclass value unchanged.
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
			default:
			return this.mAdType;
		}
	}

	private void loadPendingAd() {
		if (this.needLoadAd) {
			this.load(this.loadAdType);
		}

	}

	/**
	 * The flag is set before loadPendingAd runs, so the replayed load call passes its
	 * initialization check and is not deferred again.
	 */
	private void onInitialized(InitializationStatus initializationStatus) {
		this.isInitialized = true;
		logAdapterStatus(initializationStatus);
		this.loadPendingAd();
	}

	public void logAdapterStatus(InitializationStatus status) {
		for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
			String adapter = entry.getKey();
			AdapterStatus adapterStatus = entry.getValue();

			// Adapters may add a text description.
			String description = adapterStatus.getDescription();

			// The adapter's initialization latency in milliseconds.
			int latency = adapterStatus.getLatency();

			// Log the result.
			LogPrint.d("Adapter name: " + adapter + " , "
					+ "Description: " + description + ", "
					+ "Latency: " + latency);
		}

	}

	private void checkLoadedAdapter() {
		if (this.mRewardedAd == null) return;

		// Logs which mediation adapter filled the rewarded request.
		String adapterClassName = this.mRewardedAd.getResponseInfo().getMediationAdapterClassName();
		LogPrint.e("adapterClassName : " + adapterClassName);
	}

	private void loadBannerAd(String adType) {
		// Each banner load replaces the previous view, and the old one is destroyed first so it
		// stops loading and refreshing.
		if (this.mAdView != null) {
			this.mAdView.destroy();
		}
		this.mAdView = new AdManagerAdView(this.mContext);
		this.mAdView.setAdUnitId(this.mUnitId);
		this.mAdView.setAdSize(this.resolveBannerSize(adType));
		this.mAdView.setAdListener(this.bannerAdListener);
		AdManagerAdRequest adRequestadManagerRequest = (new AdManagerAdRequest.Builder()).build();
		this.mAdView.loadAd(adRequestadManagerRequest);
	}

	/**
	 * "BANNER_320x100" maps to LARGE_BANNER and "BANNER_300x250" to MEDIUM_RECTANGLE. Every other
	 * type, including "BANNER_320x50", falls through to BANNER.
	 */
	private AdSize resolveBannerSize(String adType) {
		if (TextUtils.equals(adType, "BANNER_320x100")) {
			return AdSize.LARGE_BANNER;
		} else return TextUtils.equals(adType, "BANNER_300x250") ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER;
	}

	@Override
	public void loadNativeAd() {
		( new Thread(() -> {
			// The loader is built and started on a new thread. Success goes to onNativeAdLoaded,
			// failure to notifyFailed, and clicks go straight to the mediation listener.
			AdLoader adLoader = (new AdLoader.Builder(mContext, mUnitId))
					.forNativeAd(this::onNativeAdLoaded)
					.withAdListener(new AdListener() {
						// Called when user clicked AD
						@Override
						public void onAdClicked() {
							if (mediationAdListener != null)
								mediationAdListener.onAdClicked();
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							notifyFailed("광고를 불러오는데 실패하였습니다 - 광고뷰가 설정되지 않았습니다. - ");
						}
					})
					.withNativeAdOptions(buildNativeAdOptions())
					.build();

			adLoader.loadAd(new AdManagerAdRequest.Builder().build());
		}) ).start();
	}

	private NativeAdOptions buildNativeAdOptions() {
		// Native video starts muted and requests custom controls with click-to-expand turned off,
		// and the lifecycle events are only logged by videoLifecycleCallbacks.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setCustomControlsRequested(true)
				.setClickToExpandRequested(false)
				.setStartMuted(true)
				.build();

		return new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions)
				.build();
	}

	private void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
		// Without a view description there is nowhere to render, so the ad is destroyed at once
		// rather than held.
		if (this.mAdViewItem == null) {
			unifiedNativeAd.destroy();
			this.notifyFailed("광고를 불러오는데 실패하였습니다 - 광고뷰가 설정되지 않았습니다.");
			return;
		}

		try {
			// Each findViewById may return null when the layout lacks that ID. Every later use
			// checks for null, so a layout can omit any asset.
			View rootView = LayoutInflater.from(this.mContext).inflate(this.mAdViewItem.mViewLayoutID, null);
			ImageView logoImgView = rootView.findViewById(this.mAdViewItem.mADLogoImageViewID);
			TextView tvTitle = rootView.findViewById(this.mAdViewItem.mTitleViewID);
			TextView tvBody = rootView.findViewById(this.mAdViewItem.mDescViewID);
			FrameLayout mediaContainer = rootView.findViewById(this.mAdViewItem.mMediaViewContainerID);
			ImageView adImage = rootView.findViewById(this.mAdViewItem.mADImageViewID);
			View btnGotoSite = rootView.findViewById(this.mAdViewItem.mGotoSiteViewID);
			this.bindNativeAssets(unifiedNativeAd, tvTitle, tvBody, logoImgView, btnGotoSite);

			MediaView mediaView = new MediaView(this.mContext);
			this.setupMediaView(unifiedNativeAd, mediaView, mediaContainer, adImage);

			NativeAdView adView = new NativeAdView(this.mContext);
			// Width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT) let the ad fill its container's
			// width and size itself vertically.
			adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			adView.addView(rootView);

			// The MediaView is registered even when setupMediaView did not attach it to a
			// container.
			adView.setMediaView(mediaView);

			if (tvTitle != null) {
				adView.setHeadlineView(tvTitle);
			}

			if (tvBody != null) {
				adView.setBodyView(tvBody);
			}

			if (logoImgView != null) {
				adView.setIconView(logoImgView);
			}

			if (btnGotoSite != null) {
				adView.setCallToActionView(btnGotoSite);
			}

			// Only one native ad is held at a time. The previous one is destroyed before the new
			// one takes its place and is released later by destroy().
			if (this.mNativeAd != null) {
				this.mNativeAd.destroy();
			}
			this.mNativeAd = unifiedNativeAd;
			this.mAdViewItem.mContainerView.removeAllViews();
			this.mAdViewItem.mContainerView.addView(adView);
			// setNativeAd runs after every asset view has been registered on adView.
			adView.setNativeAd(unifiedNativeAd);
			this.notifyLoaded();
		} catch (Exception e) {
			// If the failure happened after the ad was stored in mNativeAd, it is left for
			// destroy() to release. Destroying it here would leave the field holding a destroyed
			// ad.
			if (unifiedNativeAd != this.mNativeAd) {
				unifiedNativeAd.destroy();
			}
			this.notifyFailed("광고를 불러오는데 실패하였습니다 - 광고뷰가 설정되지 않았습니다. - " + e.getMessage());
		}
	}

	private void setupMediaView(NativeAd unifiedNativeAd, MediaView mediaView, FrameLayout mediaContainer, ImageView adImage) {
		MediaContent mediaContent = unifiedNativeAd.getMediaContent();
		// A media container takes priority and gets a full-size MediaView. Only when there is no
		// container does the main image go into adImage, and with neither, no media is shown.
		if (mediaContainer != null && mediaContent != null) {
			mediaView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			mediaContainer.removeAllViews();
			mediaContainer.addView(mediaView);
			if (mediaContent.hasVideoContent()) {
				// Video callbacks are attached only when the content contains video.
				mediaContent.getVideoController().setVideoLifecycleCallbacks(this.videoLifecycleCallbacks);
			}
		} else if (adImage != null && mediaContent != null) {
			Drawable image = mediaContent.getMainImage();
			if (image != null) {
				((RequestBuilder) ImageModule.with(this.mContext)
						.load(mediaContent.getMainImage())
						.centerCrop())
						.into(adImage);
			}
		}

	}

	private void bindNativeAssets(NativeAd unifiedNativeAd, TextView tvTitle, TextView tvBody, ImageView logoImageView, View btnGotoSite) {
		BaseRequestOptions resOptions;
		if (tvTitle != null && unifiedNativeAd.getHeadline() != null) {
			tvTitle.setText(unifiedNativeAd.getHeadline());
		}

		if (tvBody != null && unifiedNativeAd.getBody() != null) {
			tvBody.setText(unifiedNativeAd.getBody());
		}

		// The icon's drawable is preferred over its URI. An icon with neither leaves the logo view
		// untouched.
		if (logoImageView != null && unifiedNativeAd.getIcon() != null) {
			if (unifiedNativeAd.getIcon().getDrawable() != null) {
				resOptions = ImageModule.with(this.mContext)
						.load(unifiedNativeAd.getIcon().getDrawable());
				((RequestBuilder)resOptions.centerCrop())
						.into(logoImageView);
			} else if (unifiedNativeAd.getIcon().getUri() != null) {
				resOptions = ImageModule.with(this.mContext)
						.load(unifiedNativeAd.getIcon().getUri());
				((RequestBuilder)resOptions.centerCrop())
						.into(logoImageView);
			}
		}

		if (btnGotoSite != null && unifiedNativeAd.getCallToAction() != null) {
			// Button extends TextView, so both branches set the text the same way. A view that is
			// not a TextView still acts as the call-to-action but shows no label.
			if (btnGotoSite instanceof Button) {
				((Button)btnGotoSite).setText(unifiedNativeAd.getCallToAction());
			} else if (btnGotoSite instanceof TextView) {
				((TextView)btnGotoSite).setText(unifiedNativeAd.getCallToAction());
			}
		}

	}

	private void onRewardEarnedOnShow(RewardItem rewardItem) {
		// Completion is reported only for a positive reward amount, so a zero-amount reward
		// produces no onAdComplete.
		if (this.mediationAdListener != null && rewardItem.getAmount() > 0) {
			this.mediationAdListener.onAdComplete();
		}
	}

	/**
	 * Identical to onRewardEarnedOnShow. It is used by show(Activity) instead of the no-argument
	 * show().
	 */
	private void onRewardEarnedOnShowActivity(RewardItem rewardItem) {
		if (this.mediationAdListener != null && rewardItem.getAmount() > 0) {
			this.mediationAdListener.onAdComplete();
		}
	}

	/**
	 * This is called on every successful load of any ad type, banner loads included. The
	 * impression report is sent even when no listener is set.
	 */
	private void notifyLoaded() {
		if (this.mediationAdListener != null) {
			this.mediationAdListener.onAdLoaded();
		}

		CommonUtils.sendAdSDKImpression(this.mContext, this.mScriptNo, this.getName(), this.mUnitId);
	}

	private void notifyFailed(String errMsg) {
		// With no listener set, the failure is dropped and nothing is logged.
		if (this.mediationAdListener != null) {
			this.mediationAdListener.onAdFailedToLoad(errMsg);
		}
	}

	private void loadInterstitialAd() {
		AdManagerAdRequest adRequestadManagerRequest = (new AdManagerAdRequest.Builder()).build();
		AdManagerInterstitialAd.load(this.mContext, this.mUnitId, adRequestadManagerRequest, new AdManagerInterstitialAdLoadCallback() {
			public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
				// The full-screen callback is attached to interstitials and rewarded ads. It
				// reports open, failed-to-show and closed to the listener.
				interstitialAd.setFullScreenContentCallback(fullScreenCallback);
				// The full-screen callback is attached before the ad is stored and reported, so a
				// show triggered from onAdLoaded still reports open and close.
				mInterstitial = interstitialAd;
				notifyLoaded();
			}

			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Clearing the field keeps isLoaded from reporting an earlier interstitial after a
				// failed reload.
				mInterstitial = null;
				notifyFailed(loadAdError.getMessage());
			}
		});
	}

	private void loadRewardAd() {
		AdManagerAdRequest adRequest = (new AdManagerAdRequest.Builder()).build();
		RewardedAd.load(this.mContext, this.mUnitId, adRequest, new RewardedAdLoadCallback() {
			public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
				// The rewarded ad shares fullScreenCallback with interstitials, so the listener
				// sees the same open, close and show-failure events for both.
				rewardedAd.setFullScreenContentCallback(fullScreenCallback);
				mRewardedAd = rewardedAd;
				LogPrint.d("onRewardedAdLoaded");
				checkLoadedAdapter();
				notifyLoaded();
			}

			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				LogPrint.d("onRewardedAdFailedToLoad : " + loadAdError.getMessage());
				mRewardedAd = null;
				notifyFailed(loadAdError.getMessage());
			}
		});
	}

	/**
	 * This one instance serves both full-screen types and cannot tell which ad fired, so failure
	 * and dismissal clear both fields.
	 */
	private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
		public void onAdShowedFullScreenContent() {
			LogPrint.d("Ad showed fullscreen content.");
			if (mediationAdListener != null)
				mediationAdListener.onAdOpened();
		}

		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			LogPrint.d("Ad failed to show fullscreen content.");
			// After a failed show the ad is discarded, so a new load is needed before show returns
			// true again.
			mInterstitial = null;
			mRewardedAd = null;
			if (mediationAdListener != null)
				mediationAdListener.onAdFailedToShow(adError.getMessage());
		}

		public void onAdDismissedFullScreenContent() {
			LogPrint.d("Ad was dismissed.");
			// A full-screen ad is shown only once. After dismissal isLoaded is false and the
			// caller must load again.
			mInterstitial = null;
			mRewardedAd = null;
			if (mediationAdListener != null)
				mediationAdListener.onAdClosed();
		}
	};

	/**
	 * Banner events go to the listener. Open is ignored, and a successful load also triggers the
	 * impression report in notifyLoaded.
	 */
	private final AdListener bannerAdListener = new AdListener() {

		// Called when user clicked AD
		public void onAdClicked() {
			LogPrint.d("BannerAd onAdClicked");
			if (mediationAdListener != null)
				mediationAdListener.onAdClicked();
		}

		// Called when user closed AD
		public void onAdClosed() {
			LogPrint.d("BannerAd onAdClosed");
			if (mediationAdListener != null)
				mediationAdListener.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			LogPrint.d("BannerAd onAdFailedToLoad : " + loadAdError.getMessage());
			notifyFailed(loadAdError.getMessage());
		}

		public void onAdOpened() {
		}

		public void onAdLoaded() {
			LogPrint.d("BannerAd onAdLoaded");
			notifyLoaded();
		}
	};

	/**
	 * These callbacks only log, so video progress never reaches the mediation listener.
	 */
	private final VideoController.VideoLifecycleCallbacks videoLifecycleCallbacks = new VideoController.VideoLifecycleCallbacks() {
		public void onVideoEnd() {
			LogPrint.d("Video ended.");
		}

		public void onVideoMute(boolean isMuted) {
			LogPrint.d("Video isMuted: " + isMuted);
		}

		public void onVideoPause() {
			LogPrint.d("Video paused.");
		}

		public void onVideoPlay() {
			LogPrint.d("Video played.");
		}

		public void onVideoStart() {
			LogPrint.d("Video started.");
		}
	};
}
