package com.google.android.libraries.ads.mobile.sdk.nativead

import ads.StandInAds
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions

/**
 * Stand-in for the Google Mobile Ads next-gen SDK's native ads (an ad service, not rebuilt here): a
 * load answers on the main thread with an ad whose headline names its unit and whose media is a
 * plain labelled box (or fails when a test asks); registering it shows the box in the media view.
 */
class NativeAd(val headline: String) {
    enum class NativeAdType { NATIVE }

    val store: String? = null
    val advertiser: String? = null
    val body: String? = null
    val callToAction: String? = null
    val starRating: Double? = null
    val icon: Image? = null
    val mediaContent: MediaContent? = MediaContent()
    var adEventCallback: NativeAdEventCallback? = null

    fun destroy() {
        adEventCallback = null
    }

    class Image(val drawable: Drawable?)
}

/** The ad's media: a still box, no video. */
class MediaContent {
    val hasVideoContent = false
}

interface NativeAdEventCallback

interface NativeAdLoaderCallback {
    fun onNativeAdLoaded(nativeAd: NativeAd) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

class NativeAdRequest(adUnitId: String) : AdRequest(adUnitId) {
    class Builder(private val adUnitId: String, types: List<NativeAd.NativeAdType>) {
        fun setAdChoicesPlacement(placement: AdChoicesPlacement) = this
        fun setVideoOptions(options: VideoOptions) = this
        fun build() = NativeAdRequest(adUnitId)
    }
}

object NativeAdLoader {
    fun load(request: NativeAdRequest, callback: NativeAdLoaderCallback) {
        val failure = StandInAds.takeFailure()
        Handler(Looper.getMainLooper()).post {
            if (failure != null) callback.onAdFailedToLoad(LoadAdError(LoadAdError.ErrorCode.NETWORK_ERROR, failure))
            else callback.onNativeAdLoaded(NativeAd("Ad · native ${request.adUnitId}"))
        }
    }
}

/** The view that holds a native ad's asset views. */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var callToActionView: View? = null
    var headlineView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
    var bodyView: View? = null

    fun registerNativeAd(nativeAd: NativeAd, mediaView: MediaView?) {
        mediaView?.addView(StandInAds.box(context, nativeAd.headline), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

/** The view that shows a native ad's media. */
class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
