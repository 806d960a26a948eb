/*
 * Shows a Google Mobile Ads inline adaptive banner, 70 dp high and as wide as the window, in a
 * given layout. withActivity records whether the shared init checker already reports this unit as
 * initialized, and attach fails at once if it does not. On the first attach, the unit id is
 * resolved, the AdView is added to the layout, and after AdMobInit.ensureInitialized succeeds
 * inside the activity's lifecycle scope the ad request is sent. Load results move to the UI thread
 * before they set loaded and notify; failures are also sent to the error reporter and the event
 * log. Later attach calls skip loading and return the existing view.
 */
package lib.page.core.ad.banner

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import kotlinx.coroutines.launch
import lib.page.core.BaseActivity2
import lib.page.core.R
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.util.AdMobInit
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class UnlockBannerAdmob : AbstractBanner {
    /**
     * Set true when an ad loads and false by destroy; setLoaded also lets callers change it.
     */
    private var loaded = false
    private var adUnitId: String? = null
    private var adUnitKey: String? = null
    private var container: ViewGroup? = null

    constructor() : super(null, null)

    /**
     * Reads the current window bounds on API 30 and above, otherwise the display width; division
     * truncates, so 1080 px at density 2.625 gives 411 dp, and any exception yields 0.
     */
    private fun getAdWidthDp(): Int {
        return try {
            val displayMetrics = mActivity.resources.displayMetrics
            val adWidthPixels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = mActivity.windowManager.getCurrentWindowMetrics()
                windowMetrics.getBounds().width()
            } else {
                displayMetrics.widthPixels
            }
            (adWidthPixels / displayMetrics.density).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    private fun checkSdkInit() {
        if (mInitChecker.isInitialized(mUnit)) {
            mInitialized = true
        }
    }

    override fun getBannerType(): String? {
        return "admob"
    }

    override fun destroy() {
        // Cleared first so the banner no longer reports a loaded ad once teardown starts.
        loaded = false
        // 부모의 getAdView()를 사용하여 광고 객체 접근
        (getAdView() as? AdView)?.destroy()
        super.destroy()
    }

    override fun release() {
        // The parent's release runs first, then the view still returned by getAdView is destroyed.
        super.release()
        // 부모의 getAdView()를 사용하여 광고 객체 접근
        (getAdView() as? AdView)?.destroy()
    }

    override fun withActivity(activity: BaseActivity2): UnlockBannerAdmob {
        super.withActivity(activity)
        checkSdkInit()
        return this
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun attach(layout: ViewGroup?): View? {
        super.attach(layout)
        // Checked after super.attach, so the parent's bookkeeping runs even when no ad is
        // requested.
        if (!mInitialized) {
            notifyFailed("NOT init SDK")
            return null
        }
        CLog.i("UnlockBannerAdmob try to attach()!!")

        // 현재 광고 객체 존재 여부 확인
        if (mAdView == null) {
            val keyId = getUnitId(adUnitKey)
            // A null or blank id for the configured key falls back to the shared
            // "admob_banner_key" entry.
            adUnitId = if (keyId.isNullOrBlank()) {
                getUnitId("admob_banner_key")
            } else {
                keyId
            }

            // This local non-null copy is what the request and the failure message capture.
            val adUnitId = adUnitId
            if (adUnitId == null) {
                notifyFailed("No ad unit id")
                return null
            }
            // Create an ad size with the desired height (e.g., 70dp)
            val desiredHeight = 70 // in dp
            val adSize = AdSize.getInlineAdaptiveBannerAdSize(getAdWidthDp(), desiredHeight)

            val adView = AdView(mActivity)
            // The tag marks this view with the "admob" type.
            adView.setTag(
                R.id.adview_type_tag,
                getBannerType()
            )

            // The view goes into the layout before loading begins, so the slot is in place while
            // the request is pending.
            addToLayout(layout, adView)
            mAdView = adView
            this.container = layout

            val bannerRequest = BannerAdRequest.Builder(adUnitId, adSize)
                .build()

            // If the activity is destroyed before init finishes, this coroutine is cancelled and
            // no request is sent.
            mActivity.lifecycleScope.launch {
                val initialized = AdMobInit.ensureInitialized(mActivity)
                if (!initialized) {
                    notifyFailed("MobileAds init timeout")
                } else {
                    adView.loadAd(bannerRequest, object : AdLoadCallback<BannerAd> {
                        override fun onAdLoaded(ad: BannerAd) {
                            // loaded and the parent's notification are both updated on the UI
                            // thread.
                            mActivity.runOnUiThread {
                                this@UnlockBannerAdmob.setLoaded(true)
                                notifyLoaded() // 부모의 공통 로딩 완료 처리
                            }
                            // Impressions and clicks are received but not forwarded to any notify
                            // method.
                            ad.setAdEventCallback(object : BannerAdEventCallback {
                                override fun onAdImpression() {}
                                override fun onAdClicked() { }
                            })
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            val message =
                                "adUnitId: $adUnitId, code: ${adError.code}, message: ${adError.message}"
                            CLog.e("JDOE_ADMOB", message)
                            // The reporter is called on the callback thread, before the hop to the
                            // UI thread for logging and notification.
                            AdmobLoadErrorReporter.reportNetworkError(
                                "BANNER",
                                mUnit,
                                adUnitId,
                                adError
                            )
                            mActivity.runOnUiThread {
                                EventLogger.sendEventLog("fail_unlock_admob", adError.toString())
                                notifyFailed(message) // 부모의 실패 처리 로직 호출
                            }
                        }
                    })
                }
            }
        }
        // Returns the current view, whether it was just created or reused from an earlier attach.
        return getAdView()
    }
}
