package lib.wordbit.setting

import alib.wordcommon.theme.ThemeManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import lib.core.util.PrefUtil
import lib.page.core.util.onThrottleClick
import lib.wordbit.databinding.ItemSettingBinding

/** Fills a row of settings screen 2 in the theme: its title, a summary if given, and what a tap does. */
internal fun ItemSettingBinding.bind(title: Int, summary: CharSequence? = null, onClick: () -> Unit) {
    ThemeManager.setItemTheme(root, textItemSettingTitle)
    textItemSettingTitle.setText(title)
    textItemSettingSummary.setTextColor(ThemeManager.getSummaryTextColor())
    textItemSettingSummary.text = summary
    textItemSettingSummary.isVisible = !summary.isNullOrEmpty()
    underline.setBackgroundColor(ThemeManager.getUnderlineColor())
    root.onThrottleClick { onClick() }
}

/** A row that turns a boolean setting of the app on and off; its check shows the setting. */
internal fun ItemSettingBinding.bindToggle(title: Int, key: String, default: Boolean) {
    checkItemSettingToggle.setButtonDrawable(ThemeManager.getToggleButtonDrawable())
    checkItemSettingToggle.isVisible = true
    checkItemSettingToggle.isChecked = PrefUtil.getBoolean(key, default)
    bind(title) {
        checkItemSettingToggle.isChecked = !checkItemSettingToggle.isChecked
        PrefUtil.putBoolean(key, checkItemSettingToggle.isChecked)
    }
}

/** A row whose tap offers the choices of a text setting of the app (kept by save); its summary shows the chosen one. */
internal fun ItemSettingBinding.bindChoice(title: Int, key: String, default: String, entries: Int, values: Int,
                                           save: (String) -> Unit = { PrefUtil.putString(key, it) }) {
    val resources = root.resources
    val chosen = { resources.getStringArray(values).indexOf(PrefUtil.getString(key, default)) }
    bind(title, resources.getStringArray(entries).getOrNull(chosen())) {
        AlertDialog.Builder(root.context)
            .setTitle(title)
            .setSingleChoiceItems(entries, chosen()) { dialog, which ->
                save(resources.getStringArray(values)[which])
                textItemSettingSummary.text = resources.getStringArray(entries)[which]
                dialog.dismiss()
            }
            .show()
    }
}
