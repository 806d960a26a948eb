/*
 * Binds the study-mode radio group: it checks the radio of the stored mode, then saves each new
 * check as that mode's string.
 */
package lib.wordbit.setting

import alib.wordcommon.theme.ThemeManager
import alib.wordcommon.util.PreferenceUtils
import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import lib.wordbit.R
import lib.wordbit.databinding.ActivitySetting2Binding

/** The study-mode section of settings screen 2: the main screen's four modes, one checked. */
class SelectModeSub {
    /**
     * Radio id to the mode string that is stored and read back.
     */
    private val modes = mapOf(
        R.id.radio_study_mode_study to "study",
        R.id.radio_study_mode_board to "board",
        R.id.radio_study_mode_quiz to "quiz",
        R.id.radio_study_mode_random to "random"
    )

    fun initialize(activity: Activity) {
        val binding = ActivitySetting2Binding.bind(activity.requireViewById<View>(R.id.bg))
        ThemeManager.setHeaderTheme(binding.headerSelectMode)
        val group = binding.itemSelectMode.root.requireViewById<RadioGroup>(R.id.radio_group_study_mode)
        // A stored mode that is not in the map, or no stored mode, checks study.
        group.check(modes.entries.firstOrNull { it.value == PreferenceUtils.getStudyMode(activity) }?.key ?: R.id.radio_study_mode_study)
        // Set after the initial check, so restoring the stored mode saves nothing.
        group.setOnCheckedChangeListener { _, checkedId -> ThemeManager.saveStudyMode(activity, modes.getValue(checkedId)) }
    }
}
