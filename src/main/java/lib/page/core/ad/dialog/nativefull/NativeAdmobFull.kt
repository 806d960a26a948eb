/*
 * Loads one native ad through the Google Mobile Ads SDK and renders it into a full-screen ad
 * dialog. load picks an ad unit ID from the keyset based on whether the keyguard is locked. The
 * isLoading and loadedAd fields let only one request run at a time, and load reports success or
 * failure back to the AdFullDialog on the main thread. show later takes the held ad, and renderAd
 * inflates the layout, binds the assets, registers the ad with its NativeAdView and wires up the
 * close button. The dialog receives every callback and is also what gets dismissed.
 */
package lib.page.core.ad.dialog.nativefull

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.RoundedCorner
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.R
import lib.page.core.ad.AdmobLoadErrorReporter
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.ad.dialog.BaseAdFull
import lib.page.core.databinding.ViewFullAdmobTypeCBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.onThrottleClick

internal class NativeAdmobFull(
    val context: Context,
    override val dialog: AdFullDialog,
) : BaseAdFull() {
    companion object {
        /**
         * Ten colour resources for the ad mark background. renderAd picks one by the app's version
         * code modulo the array size, so version code 23 uses index 3.
         */
        private val adMarkColors = intArrayOf(
            R.color.ad_mark_bg_0,
            R.color.ad_mark_bg_1,
            R.color.ad_mark_bg_2,
            R.color.ad_mark_bg_3,
            R.color.ad_mark_bg_4,
            R.color.ad_mark_bg_5,
            R.color.ad_mark_bg_6,
            R.color.ad_mark_bg_7,
            R.color.ad_mark_bg_8,
            R.color.ad_mark_bg_9,
        )

    }

    private val primaryAdUnitId = "ca-app-pub-3940256099942544/1044960115"
    private val secondaryAdUnitId = "ca-app-pub-3940256099942544/2247696110"
    private val defaultAdUnitId = "ca-app-pub-3940256099942544/1044960115"

    private var isActive = true

    /**
     * Set only on the main thread once a load succeeds. A non-null value is what isLoaded reports
     * and what blocks a further load.
     */
    var loadedAd: NativeAd? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True from the start of a request until success, or until two seconds after a failure. load
     * calls made in between are ignored.
     */
    var isLoading = false

    /**
     * Releases the held ad, if any; no other field is reset here.
     */
    override fun destroy() {
        CLog.w("Admob Native Destory")
        loadedAd?.destroy()
    }

    override val isLoaded: Boolean
        get() = loadedAd != null

    override fun load(adModel: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d("Load Start : $this")
        // ad_unit_id 가 있을 시 해당 값으로 변경
        val default = adModel.keySet["ad_unit_id"] ?: defaultAdUnitId

        // Selection order is a non-blank locked or unlocked key matching the current keyguard
        // state, then ad_unit_id, then defaultAdUnitId. Example: on a locked screen with
        // ad_unit_id_locked blank and ad_unit_id present, ad_unit_id is used.
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val adUnitId = if (km?.isKeyguardLocked == true) {
            CLog.d("keyLocked")

            adModel.keySet["ad_unit_id_locked"]?.ifBlank { null }
        } else {
            CLog.d("keyUnLocked")
            adModel.keySet["ad_unit_id_unlocked"]?.ifBlank { null }
        } ?: default

        // A blank ad_unit_id can still reach this point, so a blank ID ends the load and reports
        // "empty_key" to the dialog.
        val unitId = adUnitId.ifBlank { null } ?: run {
            dialog.onLoadFail(adModel, "empty_key")
            return
        }

        CLog.d("Load Start AdunitId : $unitId, isLoading : $isLoading")
        // A call made while a request is outstanding, or while an ad is already held, does nothing
        // and gives the dialog no callback.
        if (!isLoading && loadedAd == null) {

            isLoading = true
            val adRequest = NativeAdRequest.Builder(
                unitId,
                listOf(NativeAd.NativeAdType.NATIVE)
            ).setAdChoicesPlacement(AdChoicesPlacement.BOTTOM_LEFT)
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                .build()
            // Both loader callbacks post to mainHandler before touching fields or the dialog,
            // because the dialog works with views.
            NativeAdLoader.load(
                adRequest,
                object : NativeAdLoaderCallback {
                    override fun onNativeAdLoaded(nativeAd: NativeAd) {
                        mainHandler.post {
                            loadedAd = nativeAd
                            CLog.d("HAS VIDEO CONTENT :: ${nativeAd.mediaContent?.hasVideoContent}")
                            isLoading = false

                            // Installs an event callback that overrides no members, so every ad
                            // event uses the interface defaults.
                            nativeAd.adEventCallback = object : NativeAdEventCallback {}
                            CLog.d("AD LOADED!! : ${this@NativeAdmobFull}")
                            dialog.onLoaded(adModel)
                        }
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        CLog.e("ADMOB_LOAD","adUnitId: $unitId, code: ${adError.code}, message: ${adError.message}")
                        // Reported before the main-thread post. placement joins only the non-blank
                        // parts, so actionName "exit" with a null model name gives "exit".
                        AdmobLoadErrorReporter.reportNetworkError(
                            format = "NATIVE",
                            placement = listOf(dialog.actionName, adModel.name)
                                .filterNot { it.isNullOrBlank() }
                                .joinToString("/"),
                            adUnitId = unitId,
                            error = adError,
                        )
                        mainHandler.post {
                            CLog.e("adError : $adError")
                            dialog.onLoadFail(adModel, "adUnitId: $unitId, code: ${adError.code}, message: ${adError.message}")
                            // isLoading stays true for two seconds after the failure reaches the
                            // dialog, which throttles retries started from onLoadFail.
                            GlobalScope.launch {
                                delay(2000)
                                isLoading = false
                            }
                        }
                    }
                }
            )

        }
    }

    /**
     * Calling show before a successful load reports "ad_null_on_show" with a null model instead of
     * rendering.
     */
    override fun show(
        adContainer: ViewGroup, activity: Activity?
    ) {
        CLog.e("showNative Admob : $loadedAd")
        loadedAd?.let {
            renderAd(adContainer, it)
        } ?: run {
            dialog.onLoadFail(null, "ad_null_on_show")
        }
    }

    /**
     * store 는 있으나 advertiser 가 없는 광고인지 확인한다.
     */
    private fun isStoreAdWithoutAdvertiser(nativeAd: NativeAd): Boolean {
        // Returns true only when the store text is non-empty and the advertiser is null or empty.
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        return !store.isNullOrEmpty() && advertiser.isNullOrEmpty()
    }

    /**
     * AdChoices(bottom_left)가 폰 하단 모서리에 가려지지 않도록 NativeAdView 하단에 패딩을 둔다.
     *
     * API 31 이상에서는 하단 모서리의 radius 를 사용하고, 최소값은 12dp 로 한다.
     * 아직 window 에 붙지 않았다면 붙은 뒤에 적용한다.
     */
    private fun applyRoundedCornerInset(adView: View) {
        // Example: bottom radii of 0 and 40 px at density 2.75 give a 33 px fallback, so the
        // padding becomes 40. Below API 31 the radius is 0 and the 33 px fallback wins.
        if (adView.isAttachedToWindow) {
            val fallbackInset = (12 * adView.resources.displayMetrics.density).toInt()
            val cornerBottom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val insets = adView.rootWindowInsets
                maxOf(
                    insets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT)?.radius ?: 0,
                    insets?.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)?.radius ?: 0,
                )
            } else 0

            val px = cornerBottom.coerceAtLeast(fallbackInset)
            adView.setPadding(adView.paddingLeft, adView.paddingTop, adView.paddingRight, px)
            CLog.d("AdChoices safe inset : radius=$cornerBottom pad=$px")
        } else {
            adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself first so it runs only once, then retries now
                    // that rootWindowInsets is available.
                    v.removeOnAttachStateChangeListener(this)
                    applyRoundedCornerInset(v)
                }
                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    private fun renderAd(adContainer: ViewGroup, nativeAd: NativeAd) {
        try {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding = ViewFullAdmobTypeCBinding.inflate(inflater)

            // The layout is added to the container before the inset step, so the padding is
            // applied at once if the container is already in a window.
            adContainer.addView(binding.root)

            applyRoundedCornerInset(binding.nativeAdView)

            val store = nativeAd.store
            val advertiser = nativeAd.advertiser
            val headline = nativeAd.headline
            val body = nativeAd.body
            val cta = nativeAd.callToAction
            val rating = nativeAd.starRating
            val icon = nativeAd.icon

            // The installed version code selects the ad mark colour. getPackageInfo can throw, and
            // the catch below handles that.
            val versionNumber = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    context.packageName, 0
                )
            )

            binding.adMark.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    adMarkColors[(versionNumber % adMarkColors.size).toInt()]
                )
            )
            binding.nativeAdView.callToActionView = binding.cta
            binding.nativeAdView.headlineView = binding.primary
            binding.secondary.visibility = View.VISIBLE

            // Store text is used when there is no advertiser, and the matching asset view is
            // registered on binding.secondary. With neither value the text is empty and no
            // secondary asset view is registered.
            val secondaryText = when {
                isStoreAdWithoutAdvertiser(nativeAd) -> store.also {
                    binding.nativeAdView.storeView = binding.secondary
                }
                !advertiser.isNullOrEmpty() -> advertiser.also {
                    binding.nativeAdView.advertiserView = binding.secondary
                }
                else -> ""
            }.orEmpty()

            binding.primary.text = headline
            binding.cta.text = cta
            // A positive star rating hides the secondary line, even though its asset view may
            // already be registered.
            if (rating != null && rating > 0) {
                binding.secondary.visibility = View.GONE
            } else {
                binding.secondary.text = secondaryText
                binding.secondary.visibility = View.VISIBLE
            }

            if (icon != null) {
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageDrawable(icon.drawable)
            } else {
                binding.icon.visibility = View.GONE
            }
            binding.body.text = body
            // The body text goes into binding.body, but the registered body asset view is
            // binding.infoField.
            binding.nativeAdView.bodyView = binding.infoField

            // Registration comes after all asset views are assigned, so the SDK receives the full
            // set.
            binding.nativeAdView.registerNativeAd(nativeAd, binding.mediaView)

            // muted 가 아닌 경우 체크 로직 추가하면 좋을듯
            if (nativeAd.mediaContent != null) {
                dialog.activeClose()
                binding.adClose.setText(R.string.close)
                binding.adClose.setTextColor(ContextCompat.getColor(context, R.color.nt_ad_enable_close))
                binding.adClose.isEnabled = true
            }
            // The click listener is attached whether or not the button was enabled above.
            binding.adClose.onThrottleClick {
                dialog.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any failure while rendering destroys the held ad and dismisses the dialog.
            e.printStackTrace()
            loadedAd?.destroy()
            dialog.dismissAllowingStateLoss()
        }
    }

}
