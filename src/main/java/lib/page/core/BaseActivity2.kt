package lib.page.core

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd
import kotlinx.coroutines.launch
import lib.core.util.StatusBarUtils
import lib.page.core.ad.BannerManager
import lib.page.core.ad.banner.AbstractBanner
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.user.UserRepository
import lib.page.core.util.AdMobInit

/**
 * The AppCompat base of the briefing and wordbit screens, with the user's memos, the system bar
 * colours and the screens' ads: the bottom banner (BannerManager's) and the full-screen native ads
 * (AdFullDialog).
 */
open class BaseActivity2 : AppCompatActivity() {
    val userRepository = UserRepository()

    /** The full-screen native ads loaded and not shown yet, by key. */
    private val nativeAds = mutableMapOf<String, AdFullDialog>()
    private var banner: AbstractBanner? = null

    /** The rewarded ads loaded for the screen (RewardAdLoadCallback, RewardedInterstitialAdLoadCallback). */
    var rewardedAd: RewardedAd? = null
    var rewardedInterstitialAd: RewardedInterstitialAd? = null

    /** Told when a rewarded ad has loaded. */
    interface RewardReadyListener {
        fun onRewardReady()
    }

    /** Colours the status and navigation bars; isLightStatusBar draws their icons light, for a dark colour. */
    fun setSystemBarColors(statusBarColor: Int, isLightStatusBar: Boolean) {
        StatusBarUtils.setColor(this, statusBarColor)
        window.navigationBarColor = statusBarColor
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isLightStatusBar
            isAppearanceLightNavigationBars = !isLightStatusBar
        }
    }

    /**
     * Lays the banner view (bannerId) at the bottom of parent and the content (contentId) above it,
     * and loads a banner into it; with show false the banner is gone and the content fills parent.
     */
    fun updateBannerBottom(parent: ConstraintLayout, bannerId: Int, contentId: Int, show: Boolean) {
        val bannerLayout = ViewCompat.requireViewById<ViewGroup>(parent, bannerId)
        bannerLayout.visibility = if (show) View.VISIBLE else View.GONE
        ConstraintSet().apply {
            clone(parent)
            connect(bannerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(contentId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            if (show) connect(contentId, ConstraintSet.BOTTOM, bannerId, ConstraintSet.TOP)
            else connect(contentId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(parent)
        }
        if (show && banner == null) lifecycleScope.launch {
            // The banner needs Google Mobile Ads initialised first.
            AdMobInit.ensureInitialized(this@BaseActivity2)
            if (!isDestroyed && banner == null) banner = BannerManager.createBanner().withActivity(this@BaseActivity2).also { it.attach(bannerLayout) }
        }
    }

    /** Loads the full-screen native ad of key, for a later showNativeAd(key). */
    fun preloadAd(key: String) {
        if (key !in nativeAds) nativeAds[key] = AdFullDialog.load(this, key)
    }

    /**
     * Shows the full-screen native ad preloaded for gptKey and calls onClosed when the user closes
     * it; with none loaded there is nothing to show and onClosed is called at once.
     */
    fun showNativeAd(gptKey: String, onClosed: (() -> Unit)? = null) {
        val ad = nativeAds.remove(gptKey)
        if (ad == null || !ad.isLoaded) {
            onClosed?.invoke()
            return
        }
        ad.onClosed = onClosed
        ad.show(supportFragmentManager, gptKey)
    }

    override fun onDestroy() {
        banner?.destroy()
        super.onDestroy()
    }
}
