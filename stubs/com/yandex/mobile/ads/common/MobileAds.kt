package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Stand-in for the Yandex Mobile Ads SDK's start (an ad service): it reports itself ready on the main thread. */
object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationCompleted() }
    }
}

/** What the start calls when the SDK is ready. */
fun interface InitializationListener {
    fun onInitializationCompleted()
}

/** A banner request of a unit. */
class AdRequest private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

/** Why a load failed. */
class AdRequestError(val description: String)

/** What an impression reports; the stand-in has nothing to report. */
class ImpressionData
