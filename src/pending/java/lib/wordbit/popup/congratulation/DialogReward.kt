/*
 * Shows a congratulation dialog with OK and close buttons and logs an event when shown and on each
 * click. onCreateView inflates the binding and dims the window, onViewCreated sizes the window and
 * wires the buttons, and onDestroyView clears the binding. OK starts the main activity with a tag,
 * then finishes the current activity and those below it with the same affinity before dismissing.
 */
package lib.wordbit.popup.congratulation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.os.Bundle
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.EventLogger
import lib.page.core.util.onThrottleClick
import lib.wordbit.AppManager
import lib.wordbit.databinding.DialogShareRewardBinding

class DialogReward: BaseCoreDialogFragment() {
    private var _binding: DialogShareRewardBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = DialogShareRewardBinding.inflate(inflater, container, false)

        val wmlp = WindowManager.LayoutParams()
        with(wmlp) {
            flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dimAmount = 0.8f
        }
        dialog?.window?.setAttributes(wmlp)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the views be freed while the fragment object lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)

        EventLogger.sendEventLog("show_congrats_theme")

        setClickListener()
    }

    fun setClickListener(){
        binding.btnOk.onThrottleClick {
            // The main activity is started before finishAffinity, so the app still has a screen
            // once these activities close.
            AppManager.instance.startMainActivity(requireContext(), "SHOW_THEME_DIALOG")
            this.activity?.finishAffinity()
            EventLogger.sendEventLog("click_congrats_theme_ok")

            // Allows the dismissal even if the host's state has already been saved.
            dismissAllowingStateLoss()
        }
        binding.btnClose.onThrottleClick {
            EventLogger.sendEventLog("click_congrats_theme_close")
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance(): DialogReward {
            return DialogReward()
        }
    }
}
