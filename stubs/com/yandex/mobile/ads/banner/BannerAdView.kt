package com.yandex.mobile.ads.banner

import ads.StandInAds
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

/**
 * Stand-in for the Yandex Mobile Ads banner (an ad service, not rebuilt here): a load answers on
 * the main thread with a plain labelled box in the view (or fails when a test asks).
 */
class BannerAdView(context: Context) : FrameLayout(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var size: BannerAdSize? = null
    private var listener: BannerAdEventListener? = null

    fun setAdSize(adSize: BannerAdSize) {
        size = adSize
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        val failure = StandInAds.takeFailure()
        handler.post {
            if (failure != null) {
                listener?.onAdFailedToLoad(AdRequestError(failure))
                return@post
            }
            addView(StandInAds.box(context, "Ad · Yandex banner ${request.adUnitId}"),
                LayoutParams(LayoutParams.MATCH_PARENT, ((size?.height ?: 50) * resources.displayMetrics.density).toInt()))
            listener?.onAdLoaded()
            listener?.onImpression(null)
        }
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        removeAllViews()
    }
}

/** A sticky banner: the given width in dp and a height that fits it. */
class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun sticky(context: Context, width: Int) = BannerAdSize(width, 50)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adRequestError: AdRequestError)
    fun onAdClicked()
    fun onImpression(impressionData: ImpressionData?)
}
