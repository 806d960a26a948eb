/*
 * Binds the general rows of settings screen 2 through the shared row helpers. Each row either
 * starts a screen, flips a stored boolean, or offers a list whose chosen value is saved and shown
 * as its summary. The theme row saves through PreferenceUtils.saveTheme instead of the helper's
 * default string store, and two rows are hidden.
 */
package lib.wordbit.setting.general

import alib.wordcommon.theme.ThemeManager
import alib.wordcommon.util.PreferenceUtils
import android.app.Activity
import android.view.View
import android.content.Intent
import androidx.core.view.isVisible
import lib.wordbit.R
import lib.wordbit.databinding.ActivitySetting2Binding
import lib.wordbit.setting.bind
import lib.wordbit.setting.bindChoice
import lib.wordbit.setting.bindToggle
import net.lannovik.entw.GuideActivity
import net.lannovik.entw.SettingTalkActivity
import net.lannovik.entw.SettingWordActivity

/**
 * The general section of settings screen 2, on the settings the main screen reads: theme, font
 * sizes, show order, side-button swap, learn-level buttons and the guide. Rows for settings this
 * app does not have stay hidden.
 */
class GeneralSettingSub {
    fun initialize(activity: Activity) {
        // Rows are reached through a binding of the root view bg, which must already be in the
        // activity's layout.
        val binding = ActivitySetting2Binding.bind(activity.requireViewById<View>(R.id.bg))
        ThemeManager.setHeaderTheme(binding.headerGeneral)
        binding.itemTheme.bindChoice(R.string.setting_main_theme_title, "setting_main_theme", ThemeManager.DEFAULT_THEME,
            R.array.setting_main_theme_entries, R.array.setting_main_theme_values) { PreferenceUtils.saveTheme(activity, it) }
        binding.itemFontVocb.bind(R.string.setting_move_to_word_setting_title) {
            activity.startActivity(Intent(activity, SettingWordActivity::class.java))
        }
        binding.itemFontPhrase.bind(R.string.setting_move_to_talk_setting_title) {
            activity.startActivity(Intent(activity, SettingTalkActivity::class.java))
        }
        // If the stored order is not among the values, its index is -1: the summary stays hidden
        // and the dialog shows nothing checked.
        binding.itemSortWords.bindChoice(R.string.setting_onscreen_show_order_title, "setting_onscreen_show_order", "order",
            R.array.setting_onscreen_show_order_entries, R.array.setting_onscreen_show_order_values)
        // When nothing is stored, side-button swap starts off and the learn-level buttons start
        // shown.
        binding.itemButtonSwap.bindToggle(R.string.setting_swap_side_button_title, "setting_swap_side_button", false)
        binding.itemUseMarks.bindToggle(R.string.setting_is_show_learnlevel_button_on_screen_title,
            "setting_is_show_learnlevel_button_on_screen", true)
        binding.itemTutorial.bind(R.string.setting_guide_title) {
            activity.startActivity(Intent(activity, GuideActivity::class.java))
        }
        binding.itemOkButtonNext.root.isVisible = false
        binding.itemShortcut.root.isVisible = false
    }
}
