/*
 * Shows a confirm/cancel dialog whose title and description come from the arguments built by
 * newInstance. Callers may attach extra styled text, which must be set before onViewCreated reads
 * it. They may also attach an OK callback and a cancel action, which are read only when a click or
 * cancel happens. onViewCreated fills the texts, wires both buttons and applies the theme. The
 * cancel button and the dialog's own cancel both pass through one guarded report, so the cancel
 * action runs at most once per instance.
 */
package lib.wordbit.popup

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.onThrottleClick
import lib.core.util.LocaleHelper
import alib.wordcommon.theme.ThemeManager
import lib.wordbit.databinding.DialogTwoButtonLannovikBinding

class DialogTwoButton : BaseCoreDialogFragment() {
    lateinit var binding: DialogTwoButtonLannovikBinding
    var mSpannable: SpannableStringBuilder? = null
    var mOkListener: (() -> Unit)? = null
    private var onCancelAction: (() -> Unit)? = null
    /**
     * Set on the first report and never cleared, so any later cancel on the same instance skips
     * the action.
     */
    private var cancellationReported = false

    companion object {
        /**
         * Title and description travel as arguments rather than fields, so they are read back in
         * onViewCreated.
         */
        fun newInstance(title: String, desc: String): DialogTwoButton {
            val args = Bundle()
            args.putString("title", title)
            args.putString("desc", desc)
            return DialogTwoButton().apply {
                arguments = args
            }
        }
    }

    private fun applyTheme() {
        binding.fieldRoot.setBackgroundColor(ThemeManager.getBackgroundColor())
        binding.fieldTitle.setBackgroundColor(ThemeManager.getTitleBackgroundColor())
        binding.textDes.setTextColor(ThemeManager.getTextColor())
        binding.textExtra.setTextColor(ThemeManager.getTextColor())
        ThemeManager.applyButtonTheme(binding.btnDone)
        ThemeManager.applyButtonTheme(binding.btnCancel)
    }

    // Runs the cancel action at most once, whether cancelled by button or by the dialog itself
    private fun reportCancellation() {
        if (cancellationReported) {
            return
        }
        cancellationReported = true
        onCancelAction?.invoke()
    }

    fun addExtraSpan(spannableBuilder: SpannableStringBuilder) {
        mSpannable = spannableBuilder
    }

    fun addListener(okListener: () -> Unit) {
        mOkListener = okListener
    }

    /** Runs once when the dialog is cancelled, by its cancel button, back or a tap outside. */
    fun setOnCancelAction(action: () -> Unit) {
        onCancelAction = action
    }

    /**
     * Back press or an outside tap arrives here; the flag stops the action repeating if the cancel
     * button already reported it.
     */
    override fun onCancel(dialog: DialogInterface) {
        reportCancellation()
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DialogTwoButtonLannovikBinding.inflate(inflater, container, false)
        LocaleHelper.apply(requireActivity(), ThemeManager.getLocale())
        // A fresh LayoutParams replaces the window's attributes, dimming what lies behind at 0.8,
        // and the transparent background lets the layout's own shape show.
        val wmlp = WindowManager.LayoutParams()
        with(wmlp) {
            flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dimAmount = 0.8f
        }
        dialog?.window?.setAttributes(wmlp)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done once the view exists, so the dialog fills the screen width and wraps its content
        // height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Without arguments, the title and description keep the layout's text; a missing key sets
        // null text.
        arguments?.let {
            binding.textTitle.text = it.getString("title")
            binding.textDes.text = it.getString("desc")
        }
        binding.btnCancel.onThrottleClick {
            reportCancellation()
            dismiss()
        }

        // The OK path skips reportCancellation, so the cancel action does not run when the user
        // confirms.
        binding.btnDone.onThrottleClick {
            mOkListener?.invoke()
            dismiss()
        }

        // Only a non-empty span replaces textExtra; a null or empty one leaves the layout's text
        // as it is.
        if (mSpannable?.isNotEmpty() == true) {
            binding.textExtra.text = mSpannable
        }
        applyTheme()
    }
}
