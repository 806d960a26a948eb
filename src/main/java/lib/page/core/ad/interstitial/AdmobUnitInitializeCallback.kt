/*
 * Handles the preload result for initializeAd on the owner's UI thread. Success stores the ad in
 * loadedAd, clears loading, sets its event callback and calls onAdPrepared without showing the ad.
 * Failure reports the error and then resets the unit.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.util.CLog

internal class AdmobUnitInitializeCallback(
    private val owner: AdmobUnit,
    private val adUnitId: String,
) : AdLoadCallback<InterstitialAd> {

    override fun onAdLoaded(ad: InterstitialAd) {
        owner.activity.runOnUiThread { onAdReady(owner, ad) }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        CLog.e("DEVTAG_ADMOB", "adUnitId: $adUnitId, code: ${loadAdError.code}, message: ${loadAdError.message}")
        AdmobLoadErrorReporter.reportNetworkError("INTERSTITIAL", owner.placement, adUnitId, loadAdError)
        owner.activity.runOnUiThread { resetAd(owner) }
    }

    private companion object {
        private fun resetAd(unit: AdmobUnit) {
            // Both fields are cleared before onLoadFailed, so that call sees a unit that holds no
            // ad and is not loading.
            unit.loadedAd = null
            unit.loading = false
            unit.onLoadFailed()
        }

        private fun onAdReady(unit: AdmobUnit, ad: InterstitialAd) {
            // The ad is stored before onAdPrepared runs, so that call can already find it in
            // loadedAd.
            unit.loadedAd = ad
            unit.loading = false

            unit.loadedAd?.setAdEventCallback(AdmobUnitInitializeEventCallback(unit, ad))
            unit.onAdPrepared()
        }
    }
}
