/*
 * Handles the load result for showAfterInit on the owner's activity UI thread. On success it sets
 * an event callback, signals onAdPrepared and shows the ad immediately, without storing it on the
 * owner. On failure it logs and reports the error with the owner's placement, then calls
 * onLoadFailed.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.util.CLog

internal class AdmobInterstitionAdShowCallback(
    private val owner: AdmobUnit,
    private val adUnitId: String,
) : AdLoadCallback<InterstitialAd> {

    override fun onAdLoaded(ad: InterstitialAd) {
        owner.activity.runOnUiThread { showLoadedAd(ad, owner) }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        CLog.e("DEVTAG_ADMOB", "adUnitId: $adUnitId, code: ${adError.code}, message: ${adError.message}")
        AdmobLoadErrorReporter.reportNetworkError("INTERSTITIAL", owner.placement, adUnitId, adError)
        owner.activity.runOnUiThread { logLoadError(adError, owner) }
    }

    private companion object {
        private fun showLoadedAd(ad: InterstitialAd, owner: AdmobUnit) {
            // The event callback is attached before show(), so events raised while showing reach
            // the owner.
            ad.setAdEventCallback(AdmobUnitInitializeEventCallback(owner, ad))
            owner.onAdPrepared()
            ad.show(owner.activity)
        }

        private fun logLoadError(adError: LoadAdError, owner: AdmobUnit) {
            CLog.e("DEVTAG", "MSG :: ${adError.message}")
            owner.onLoadFailed()
        }
    }
}
