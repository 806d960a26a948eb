/*
 * Loads a full-screen native ad through LorreraNativeAdView into an inflated layout and reports
 * each outcome to the owning AdFullDialog. load() resolves the unit id, inflates the layout, wires
 * both close buttons to dismiss the dialog, builds the ad view and starts the request. SDK
 * callbacks are re-posted to the main thread before they reach the dialog. show() can only attach
 * the inflated root after load() has created the view, and destroy() simply drops both references.
 */
package lib.page.core.ad.dialog.nativefull

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorrera.sdk.LorreraNativeAdView
import com.lorrera.sdk.callback.iBannerCallback
import lib.page.core.R
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.ad.dialog.BaseAdFull
import lib.page.core.databinding.LayoutMobwithNativeFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.onThrottleClick

class NativeLorreraFull(private val context: Context, override val dialog: AdFullDialog) :
    BaseAdFull() {
    companion object

    private var binding: LayoutMobwithNativeFullBinding? = null
    /**
     * Non-null is what isLoaded checks; it is assigned only inside load's try block.
     */
    private var adView: LorreraNativeAdView? = null
    /**
     * Callbacks are posted through this handler, so the dialog methods run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True as soon as the view object exists after load(), even before the SDK reports the ad as
     * loaded. It is false again after a failed load and after destroy().
     */
    override val isLoaded: Boolean
        get() = adView != null

    override fun show(root: ViewGroup, activity: Activity?) {
        if (isLoaded) {
            try {
                (binding?.root?.parent as ViewGroup?)?.removeAllViews()
                // -1 is MATCH_PARENT, so the ad fills the root in both directions.
                root.addView(binding?.root, RelativeLayout.LayoutParams(-1, -1))
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                // If attaching fails, the dialog is closed rather than left empty.
                dialog.dismissAllowingStateLoss()
            }
        } else {
            dialog.onLoadFail(null, "not_loaded_on_show")
        }
    }

    override fun load(adModel: FirebaseOpenAdConfig.KeysetModel) {
        CLog.e("NativeMobonFull", "NativeMobonFull Init : $adModel")
        val unitId = resolveUnitId(adModel, "lorrera_native_unit_id", "YOUR_LORRERA_UNIT_ID")
        // A null or blank id stops here, before anything is inflated, so binding and adView keep
        // their previous values.
        if (unitId.isNullOrBlank()) {
            CLog.v("No AdKey - unitId: $unitId")
            dialog.onLoadFail(adModel, "empty_unit_id")
            return
        }

        // Inflated without a parent; show() attaches it to the dialog's container later.
        binding = LayoutMobwithNativeFullBinding.inflate(LayoutInflater.from(context), null, false)
        binding?.progressCloseBtn?.onThrottleClick {
            dialog.dismissAllowingStateLoss()
        }
        binding?.adClose?.onThrottleClick {
            dialog.dismissAllowingStateLoss()
        }
        try {
            adView = LorreraNativeAdView(
                context,
                unitId,
                binding?.viewRoot,
                R.layout.layout_lorrera_native_full,
                R.id.mediaContainerView,
                R.id.imageViewAD,
                R.id.imageViewLogo,
                R.id.textViewTitle,
                R.id.textViewDesc,
                R.id.buttonGo,
                R.id.infoViewLayout,
                R.id.imageViewInfo
            )
            adView?.setUnitId(unitId)

            adView?.setAdListener(object : iBannerCallback {
                override fun onAdClicked() {
                    mainHandler.post {
                        dialog.onClick(adModel)
                    }
                }

                override fun onLoadedAdInfo(isLoaded: Boolean, message: String?) {
                    mainHandler.post {
                        if (isLoaded) dialog.onLoaded(adModel)
                        else {
                            // A failed load leaves nothing to show.
                            destroy()
                            dialog.onLoadFail(adModel, message ?: "load_fail")
                        }
                    }
                }
            })

            adView?.loadAd()
        } catch (e: Exception) {
            // Covers failures in either the view constructor or loadAd; the dialog gets the
            // message prefixed with exception:.
            CLog.e("NativeMobonFull", "SDK init error: ${e.message}")
            EventLogger.sendEventLog("fail_mobon_native", e.message ?: "init_error")
            dialog.onLoadFail(adModel, "exception:${e.message}")
            return
        }
    }

    override fun destroy() {
        CLog.w("NativeMobonFull", "NativeMobonFull Destroy")
        // Only the references are dropped, and no SDK teardown is called here.
        binding = null
        adView = null
    }
}
