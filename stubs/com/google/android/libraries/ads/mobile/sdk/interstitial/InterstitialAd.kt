package com.google.android.libraries.ads.mobile.sdk.interstitial

import ads.StandInAds
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

/**
 * Stand-in for the Google Mobile Ads next-gen SDK's interstitial ad (an ad service, not rebuilt
 * here): a load answers on the main thread (failing when a test asks), and show puts a full-screen
 * labelled box with a close button up and reports its close.
 */
class InterstitialAd private constructor(private val adUnitId: String) {
    private var eventCallback: InterstitialAdEventCallback? = null

    fun setAdEventCallback(callback: InterstitialAdEventCallback?) {
        eventCallback = callback
    }

    fun show(activity: Activity) {
        StandInAds.showFullScreen(activity, "Ad · interstitial $adUnitId") {
            eventCallback?.onAdDismissedFullScreenContent()
        }
        eventCallback?.onAdShowedFullScreenContent()
    }

    companion object {
        fun load(adRequest: AdRequest, callback: AdLoadCallback<InterstitialAd>) {
            val failure = StandInAds.takeFailure()
            Handler(Looper.getMainLooper()).post {
                if (failure != null) callback.onAdFailedToLoad(LoadAdError(LoadAdError.ErrorCode.NETWORK_ERROR, failure))
                else callback.onAdLoaded(InterstitialAd(adRequest.adUnitId))
            }
        }
    }
}

/** The shown ad's events. */
interface InterstitialAdEventCallback {
    fun onAdShowedFullScreenContent() {}
    fun onAdDismissedFullScreenContent() {}
}
