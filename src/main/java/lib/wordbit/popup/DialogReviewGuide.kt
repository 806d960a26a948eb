/*
 * Shows a guide dialog with one close button. onCreateView applies the stored locale and inflates
 * the layout, then onViewCreated themes the button and wires it to dismiss.
 */
package lib.wordbit.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.onThrottleClick
import lib.core.util.LocaleHelper
import alib.wordcommon.theme.ThemeManager
import lib.wordbit.databinding.DialogReviewGuideBinding

class DialogReviewGuide : BaseCoreDialogFragment() {
    lateinit var binding: DialogReviewGuideBinding
    fun applyTheme(){
        ThemeManager.applyButtonTheme(binding.btnClose)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Runs before inflate, so any locale it sets on the activity is in place when the layout
        // is built.
        LocaleHelper.apply(requireActivity(), ThemeManager.getLocale())
        binding = DialogReviewGuideBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // applyTheme reads the lateinit binding, so it can only run after onCreateView has
        // assigned it.
        applyTheme()
        binding.btnClose.onThrottleClick { dismiss() }
    }
}
