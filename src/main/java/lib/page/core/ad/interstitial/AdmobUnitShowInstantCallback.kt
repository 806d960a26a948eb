/*
 * Receives the load result for showInstantAd and acts on it on the owner's UI thread. A loaded ad
 * gets its event callback, then onAdPrepared is called and the ad is shown at once without being
 * kept on the unit. A failure is logged and reported with the placement before onLoadFailed is
 * called.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.util.CLog

internal class AdmobUnitShowInstantCallback(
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
        private fun showLoadedAd(ad: InterstitialAd, unit: AdmobUnit) {
            // The callback is set before show(), so full-screen events from this ad are routed
            // back to the unit.
            ad.setAdEventCallback(AdmobUnitInitializeEventCallback(unit, ad))
            unit.onAdPrepared()
            ad.show(unit.activity)
        }

        private fun logLoadError(adError: LoadAdError, unit: AdmobUnit) {
            CLog.e("DEVTAG", "MSG :: ${adError.message}")
            unit.onLoadFailed()
        }
    }
}
