/*
 * Preloads an interstitial for later display. After the SDK init check, the load callback stores
 * the ad on the unit. A failed init clears loadedAd and loading before calling onLoadFailed.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.util.AdMobInit

internal suspend fun AdmobUnit.initializeAd(adRequest: AdRequest, adUnitId: String) {
    if (!AdMobInit.ensureInitialized(activity)) {
        loadedAd = null
        loading = false
        onLoadFailed()
        return
    }

    InterstitialAd.load(adRequest, AdmobUnitInitializeCallback(this, adUnitId))
}
