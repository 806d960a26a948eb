package lib.page.core.ad.dialog

import android.os.Bundle
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import lib.core.util.PrefUtil
import lib.page.core.ad.DebugAdPickerBottomSheet
import lib.page.core.ad.dialog.nativefull.NativeAdmobFull
import lib.page.core.ad.dialog.nativefull.NativeLorreraFull
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * The full-screen native ad of a placement (actionName): load() starts it at once, show() puts it
 * up when it has loaded, and onClosed runs when the user closes it.
 */
class AdFullDialog : DialogFragment() {
    var actionName: String? = null
        private set
    var onClosed: (() -> Unit)? = null
    private var ad: BaseAdFull? = null

    val isLoaded get() = ad?.isLoaded == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { ad?.show(it, activity) }

    fun onLoaded(model: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d("native ad loaded: ${model.name}")
    }

    /** A failed load leaves nothing to show; a failure while showing closes the dialog. */
    fun onLoadFail(model: FirebaseOpenAdConfig.KeysetModel?, message: String) {
        CLog.e("native ad failed: ${model?.name ?: actionName}: $message")
        if (isAdded) dismissAllowingStateLoss()
    }

    fun onClick(model: FirebaseOpenAdConfig.KeysetModel) {
        EventLogger.sendEventLog("native_ad_click", model.name ?: "")
    }

    /** The ad allows closing: the back key closes it too. */
    fun activeClose() {
        isCancelable = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ad?.destroy()
        onClosed?.invoke()
        onClosed = null
    }

    companion object {
        /** A dialog that starts loading the native ad of the placement actionName. */
        fun load(activity: FragmentActivity, actionName: String) = AdFullDialog().apply {
            this.actionName = actionName
            // The hidden debug ad picker's network: "lorrera" picks the Lorrera native, any other AdMob's.
            val lorrera = PrefUtil.getString(DebugAdPickerBottomSheet.NETWORK_KEY, "") == "lorrera"
            ad = (if (lorrera) NativeLorreraFull(activity, this) else NativeAdmobFull(activity, this))
                .also { it.load(FirebaseOpenAdConfig.KeysetModel(actionName)) }
        }
    }
}
