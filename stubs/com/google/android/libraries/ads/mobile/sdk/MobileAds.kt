package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Stand-in for the Google Mobile Ads next-gen SDK's entry point (an ad service, not rebuilt here):
 * initialising completes on the main thread; the version is the stand-in's own.
 */
object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        Handler(Looper.getMainLooper()).post(listener)
    }

    fun getVersion() = VersionInfo(0, 0, 0)
}

/** A version of the SDK. */
class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int)
