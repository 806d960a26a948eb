package com.google.android.libraries.ads.mobile.sdk.banner

import ads.StandInAds
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

/**
 * Stand-in for the Google Mobile Ads next-gen SDK's banner (an ad service, not rebuilt here): a
 * load answers on the main thread with a plain labelled box in the view (or fails when a test
 * asks).
 */
class AdView(context: Context) : FrameLayout(context) {
    private val handler = Handler(Looper.getMainLooper())

    fun loadAd(request: BannerAdRequest, callback: AdLoadCallback<BannerAd>) {
        val failure = StandInAds.takeFailure()
        handler.post {
            if (failure != null) {
                callback.onAdFailedToLoad(LoadAdError(LoadAdError.ErrorCode.NETWORK_ERROR, failure))
                return@post
            }
            val density = resources.displayMetrics.density
            addView(StandInAds.box(context, "Ad · banner ${request.adUnitId}"),
                LayoutParams(LayoutParams.MATCH_PARENT, (request.adSize.height * density).toInt()))
            callback.onAdLoaded(BannerAd())
        }
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        removeAllViews()
    }
}

/** A banner's size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = AdSize(width, maxHeight)
    }
}

class BannerAdRequest(adUnitId: String, val adSize: AdSize) : AdRequest(adUnitId) {
    class Builder(private val adUnitId: String, private val adSize: AdSize) {
        fun build() = BannerAdRequest(adUnitId, adSize)
    }
}

/** A loaded banner. */
class BannerAd {
    private var eventCallback: BannerAdEventCallback? = null

    fun setAdEventCallback(callback: BannerAdEventCallback?) {
        eventCallback = callback
    }
}

interface BannerAdEventCallback {
    fun onAdImpression() {}
    fun onAdClicked() {}
}
