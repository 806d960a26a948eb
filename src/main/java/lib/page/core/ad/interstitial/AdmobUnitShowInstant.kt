/*
 * Loads an interstitial and shows it as soon as it arrives, once the SDK init check passes. It
 * never touches loadedAd or loading, and a failed init goes straight to onLoadFailed.
 */
package lib.page.core.ad.interstitial

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import lib.page.core.util.AdMobInit

internal suspend fun AdmobUnit.showInstantAd(adRequest: AdRequest, adUnitId: String) {
    if (!AdMobInit.ensureInitialized(activity)) {
        onLoadFailed()
        return
    }

    // Request load interstitial.
    InterstitialAd.load(adRequest, AdmobUnitShowInstantCallback(this, adUnitId))
}
