/*
 * Loads a Yandex sticky banner into a given layout once the Yandex Mobile Ads SDK has finished
 * initializing. withActivity starts SDK initialization, and its callback reaches this banner
 * through a weak reference and sets mInitialized on the main thread through mainHandler. attach
 * launches a main-thread coroutine that waits up to 10 seconds for that flag. loadBanner then
 * builds, sizes and loads the view; each SDK event is reposted to mainHandler and is ignored
 * unless its view is still the current ad and the activity is alive. release marks the banner
 * destroyed, cancels the wait, drops queued posts and tears the view down.
 */
package lib.page.core.ad.banner

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import lib.page.core.BaseActivity2
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.CLog

class BannerYandex(unit: String, model: FirebaseOpenAdConfig.KeysetModel) : AbstractBanner(unit, model) {
    /**
     * All SDK callbacks are funneled through this main-looper handler, so release can discard
     * every queued one in a single call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set only by release and never cleared; it blocks attach, the SDK-ready marking and every UI
     * callback afterwards.
     */
    private var destroyed = false
    /**
     * Never reset, so attach starts at most one load per instance.
     */
    private var attached = false
    private var attachJob: Job? = null

    override fun destroy() {
        super.destroy()
        release()
    }

    override fun release() {
        destroyed = true

        attachJob?.cancel()
        attachJob = null

        // A null token removes every pending runnable, so a load or init result queued before
        // release never runs.
        mainHandler.removeCallbacksAndMessages(null)

        // mAdView is cleared before destroy so any callback still in flight fails its isCurrentAd
        // identity check.
        val bannerView = mAdView as? BannerAdView
        mAdView = null

        if (bannerView != null) {
            // The listener is detached so the SDK stops calling the anonymous object, which
            // captures layout.
            bannerView.setBannerAdEventListener(null)
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            bannerView.destroy()
        }
    }


    private fun initSdk() {
        CLog.e("Init Start")
        // Init can finish late, and the weak reference keeps the SDK callback from holding this
        // banner and its activity alive.
        val weakSelf = WeakReference(this)
        MobileAds.initialize(mActivity.applicationContext) {
            onSdkInitialized(weakSelf)
        }
    }

    override fun withActivity(activity: BaseActivity2?): BannerYandex {
        super.withActivity(activity)
        initSdk()
        return this
    }

    private fun isActivityAlive(): Boolean {
        return !destroyed && mActivity != null && !mActivity!!.isDestroyed && !mActivity!!.isFinishing
    }

    private fun isCurrentAd(adView: BannerAdView): Boolean {
        return isActivityAlive() && mAdView === adView
    }

    override fun attach(layout: ViewGroup): View? {
        // A second call, or a call after release, returns the existing view without starting
        // another load.
        if (destroyed || attached)
            return mAdView
        attached = true
        super.attach(layout)
        CLog.e("Attach Start : " + mInitialized)
        // The job runs on the main thread and is tied to the activity's lifecycle scope, so it is
        // cancelled when the activity is destroyed.
        attachJob = mActivity!!.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // SDK 초기화 완료를 최대 10초 동안 50ms 간격으로 확인
            val initialized = withTimeoutOrNull(10_000) {
                // At 50 ms per check this polls at most about 200 times; on timeout
                // withTimeoutOrNull yields null, which becomes false.
                while (!mInitialized) delay(50)
                true
            } ?: false

            // Checked after the wait because the activity may have finished, or release may have
            // run, during those 10 seconds.
            if (!isActivityAlive()) return@launch

            if (initialized) {
                loadBanner(layout)
            } else {
                notifyFailed("Yandex Init Timeout")
            }
        }
        return mAdView
    }

    private fun loadBanner(layout: ViewGroup) {
        try {
            val adView = BannerAdView(mActivity)
            mAdView = adView
            val unit = getUnitIdOrDefault("yandex_banner_unit_id", "demo-banner-yandex")
            CLog.e("UnitId : $unit")
            // The width is 0 before the layout is measured, so the screen width is used instead;
            // for example, 1080 px at density 2.75 gives 392.7, which rounds to 393 dp.
            val parentWidth = layout.width.takeIf { it != 0 } ?: layout.resources.displayMetrics.widthPixels
            val widthDp = (parentWidth / layout.resources.displayMetrics.density).roundToInt()
            adView.setAdSize( BannerAdSize.sticky(mActivity, widthDp))
            adView.setBannerAdEventListener(object : BannerAdEventListener {

                override fun onAdLoaded() {
                    // The captured adView lets the UI handler tell whether this view has since
                    // been replaced or released.
                    mainHandler.post { onLoadedUi(adView, layout) }
                }

                override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                    mainHandler.post { onFailUi(adView, adRequestError) }
                }

                override fun onAdClicked() {
                    mainHandler.post { onClickUi(adView) }
                }

                override fun onImpression(impressionData: ImpressionData?) {
                    mainHandler.post { onImpressionUi(adView, impressionData) }
                }
            })
            adView.loadAd(AdRequest.Builder(unit).build())
        } catch (e: Exception) {
            // Any exception is reported as a failure, although mAdView may already point at the
            // new view.
            notifyFailed(e.message)
        }
    }

    private fun onLoadedUi(adView: BannerAdView, layout: ViewGroup) {
        if (!isCurrentAd(adView)) {
            // 액티비티가 사라졌지만 이 광고가 아직 현재 광고라면 정리
            if (mAdView === adView) release()
            return
        }
        notifyLoaded()
        // Rechecked after notifyLoaded so the view is not attached if the banner was released or
        // replaced in the meantime.
        if (isCurrentAd(adView)) {
            attachTo(layout, adView)
        }
    }

    private fun onFailUi(adView: BannerAdView, e: AdRequestError) {
        if (!isCurrentAd(adView)) return
        notifyFailed(e.description)
    }

    private fun onClickUi(adView: BannerAdView) {
        if (!isCurrentAd(adView)) return
        notifyClicked()
    }

    private fun onImpressionUi(adView: BannerAdView, data: ImpressionData?) {
        if (!isCurrentAd(adView)) return
        CLog.i("onImpression : $data")
        notifyImpression()
    }

    override fun getBannerType(): String = "yandex_new_banner"

    companion object {
        private fun onSdkInitialized(ref: WeakReference<BannerYandex>) {
            val self = ref.get() ?: return
            // The post moves the write to the main thread, which is the thread the attach
            // coroutine polls mInitialized on.
            self.mainHandler.post { markSdkReady(self) }
        }

        private fun markSdkReady(self: BannerYandex) {
            // A readiness signal that arrives after release is dropped.
            if (!self.destroyed) self.mInitialized = true
        }
    }
}
