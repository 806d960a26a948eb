package lib.wordbit.setting.pronunciation

import alib.wordcommon.theme.ThemeManager
import android.app.Activity
import android.view.View
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.isVisible
import lib.core.util.PrefUtil
import lib.page.core.util.onThrottleClick
import lib.wordbit.R
import lib.wordbit.databinding.ActivitySetting2Binding
import lib.wordbit.databinding.ItemSettingRadioBinding
import lib.wordbit.setting.bind
import lib.wordbit.setting.bindChoice
import lib.wordbit.setting.bindToggle

/**
 * The pronunciation section of settings screen 2: auto play, the voice source (system or web TTS,
 * one of the two), the accent, and the system's TTS settings and install page. The furigana,
 * word-sign and stress-mark rows belong to other languages' apps and stay hidden.
 */
class PronunciationSettingSub {
    private val sources = mutableListOf<Pair<ItemSettingRadioBinding, String>>()

    fun initialize(activity: Activity) {
        val binding = ActivitySetting2Binding.bind(activity.requireViewById<View>(R.id.bg))
        ThemeManager.setHeaderTheme(binding.headerPronunciation)
        binding.itemAutoTts.bindToggle(R.string.setting_is_autosound_title, "setting_is_autosound", false)
        bindSource(binding.itemTtsSystem, "setting_default_system_tts", R.string.setting_default_system_tts_title, R.string.setting_default_system_tts_summary)
        bindSource(binding.itemTtsWeb, "setting_default_web_tts", R.string.setting_default_web_tts_title, R.string.setting_default_web_tts_summary)
        // Web TTS is on unless a choice was stored, as in the first settings screen.
        checkSource(if (PrefUtil.getBoolean("setting_default_web_tts", true)) "setting_default_web_tts" else "setting_default_system_tts")
        binding.itemChoiceVoice.bindChoice(R.string.setting_voice_type_title, "setting_voice_type",
            activity.getString(R.string.setting_voice_type_value), R.array.setting_voice_type_entries, R.array.setting_voice_type_values)
        binding.itemTtsSetting.bind(R.string.setting_default_system_tts_choice_title) {
            activity.startActivity(Intent("com.android.settings.TTS_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        binding.itemInstallTts.bind(R.string.setting_default_system_tts_install_title) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")))
            }
        }
        binding.itemFurigana.root.isVisible = false
        binding.itemWordSign.root.isVisible = false
        binding.itemStressMarkNSyllable.root.isVisible = false
    }

    private fun bindSource(row: ItemSettingRadioBinding, key: String, title: Int, summary: Int) {
        sources += row to key
        val titleView = row.root.requireViewById<TextView>(R.id.text_item_setting_radio_title)
        ThemeManager.setItemTheme(row.root, titleView)
        titleView.setText(title)
        row.root.requireViewById<TextView>(R.id.text_item_setting_radio_summary).apply {
            setText(summary)
            setTextColor(ThemeManager.getSummaryTextColor())
        }
        row.root.onThrottleClick { checkSource(key) }
    }

    /** Exactly one source is on: the chosen key is stored true and the other false. */
    private fun checkSource(key: String) {
        for ((row, rowKey) in sources) {
            PrefUtil.putBoolean(rowKey, rowKey == key)
            row.root.requireViewById<RadioButton>(R.id.radio_item_setting).isChecked = rowKey == key
        }
    }
}
