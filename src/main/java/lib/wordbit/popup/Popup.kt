package lib.wordbit.popup

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import lib.page.core.util.onThrottleClick
import lib.wordbit.AppComponent
import lib.wordbit.databinding.DialogTwoButtonLannovikBinding

/**
 * Confirm and message popups of the wordbit screens, in the two-button dialog's layout, over the
 * screen in front. Without a screen in front nothing shows.
 */
object Popup {
    /** Told when the user confirms a popup. */
    fun interface Listener2Button {
        fun onConfirm()
    }

    /** Icon and title, description, cancel and OK; OK calls [listener]. */
    fun showConfirm(@DrawableRes iconRes: Int, @StringRes titleRes: Int, @StringRes descRes: Int, listener: Listener2Button) {
        val activity = AppComponent.getCurrentActivity() ?: return
        val binding = DialogTwoButtonLannovikBinding.inflate(LayoutInflater.from(activity), null, false)
        binding.textTitle.setText(titleRes)
        binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        binding.textDes.setText(descRes)
        show(activity, binding) { listener.onConfirm() }
    }

    /** The message with one OK button; OK calls [onClose] when given. */
    fun showMessage(@StringRes messageRes: Int, onClose: (() -> Unit)?) {
        val activity = AppComponent.getCurrentActivity() ?: return
        val binding = DialogTwoButtonLannovikBinding.inflate(LayoutInflater.from(activity), null, false)
        binding.fieldTitle.visibility = View.GONE
        binding.btnCancel.visibility = View.GONE
        binding.textDes.setText(messageRes)
        show(activity, binding) { onClose?.invoke() }
    }

    private fun show(activity: Activity, binding: DialogTwoButtonLannovikBinding, onOk: () -> Unit) {
        if (activity.isFinishing) return
        binding.textExtra.visibility = View.GONE
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        binding.btnCancel.onThrottleClick { dialog.dismiss() }
        binding.btnDone.onThrottleClick {
            dialog.dismiss()
            onOk()
        }
        dialog.show()
    }
}
