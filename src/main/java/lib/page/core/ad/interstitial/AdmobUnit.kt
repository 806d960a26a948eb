package lib.page.core.ad.interstitial

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import kotlinx.coroutines.launch

/**
 * An interstitial ad placement of a screen (AdMob unit adUnitId): preload() keeps an ad that show()
 * puts up, showInstant() loads and shows at once; onAdPrepared, onLoadFailed and onAdClosed tell
 * the screen.
 */
open class AdmobUnit(val activity: ComponentActivity, val placement: String?, private val adUnitId: String) {
    var loadedAd: InterstitialAd? = null
    var loading = false

    fun preload() {
        if (loading || loadedAd != null) return
        loading = true
        activity.lifecycleScope.launch { initializeAd(AdRequest.Builder(adUnitId).build(), adUnitId) }
    }

    /** Shows the preloaded ad; false when none is loaded. */
    fun show(): Boolean {
        val ad = loadedAd ?: return false
        ad.show(activity)
        return true
    }

    fun showInstant() {
        activity.lifecycleScope.launch { showInstantAd(AdRequest.Builder(adUnitId).build(), adUnitId) }
    }

    open fun onAdPrepared() {}
    open fun onLoadFailed() {}
    open fun onAdClosed() {}
}

/** The events of a unit's shown ad: its close drops it from the unit and tells the unit. */
class AdmobUnitInitializeEventCallback(private val unit: AdmobUnit, private val ad: InterstitialAd) : InterstitialAdEventCallback {
    override fun onAdDismissedFullScreenContent() {
        if (unit.loadedAd === ad) unit.loadedAd = null
        unit.onAdClosed()
    }
}
