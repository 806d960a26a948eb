/*
 * Checks that the AdMob SDK is initialized for the unit's activity, then loads an interstitial
 * whose callback shows it at once. A failed init check calls onLoadFailed and nothing is loaded.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.util.AdMobInit

internal suspend fun AdmobUnit.showAfterInit(adRequest: AdRequest, adUnitId: String) {
    if (!AdMobInit.ensureInitialized(activity)) {
        onLoadFailed()
        return
    }

    // Request load interstitial.
    InterstitialAd.load(adRequest, AdmobInterstitionAdShowCallback(this, adUnitId))
}
