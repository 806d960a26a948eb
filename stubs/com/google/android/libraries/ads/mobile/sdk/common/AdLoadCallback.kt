package com.google.android.libraries.ads.mobile.sdk.common

/**
 * Stand-ins for the Google Mobile Ads next-gen SDK's common types (an ad service, not rebuilt
 * here): a load's callback and error, a request, and the options the app sets.
 */
interface AdLoadCallback<T> {
    fun onAdLoaded(ad: T) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

/** Why a load failed: the stand-in fails only when a test asks it to, as a network error. */
class LoadAdError(val code: ErrorCode, val message: String) {
    enum class ErrorCode { NETWORK_ERROR }

    override fun toString() = "LoadAdError(code=$code, message=$message)"
}

/** The request of an ad of one unit. */
open class AdRequest(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

enum class AdChoicesPlacement { BOTTOM_LEFT }

class VideoOptions(val startMuted: Boolean) {
    class Builder {
        private var startMuted = false
        fun setStartMuted(muted: Boolean) = apply { startMuted = muted }
        fun build() = VideoOptions(startMuted)
    }
}
