package lib.wordbit.setting.others

import android.app.AlertDialog
import lib.wordbit.AppComponent
import lib.wordbit.R
import lib.wordbit.data.user.SettingDataManager

/**
 * The off-for-alarm choice: off or on, stored with the chosen title as its summary. Shows over the
 * screen in front, with the stored choice checked.
 */
class DialogOffForAlarm {
    /** Hears that a choice was made. */
    interface SelectListener {
        fun onSelected()
    }

    private var onChanged: (() -> Unit)? = null

    /** Called after a choice is stored. */
    fun setOnChangedListener(listener: () -> Unit) {
        onChanged = listener
    }

    fun show() {
        val activity = AppComponent.getCurrentActivity() ?: return
        val titles = activity.resources.getStringArray(R.array.setting_turn_off_alarm_entries)
        AlertDialog.Builder(activity)
            .setTitle(R.string.setting_turn_off_alarm_title)
            .setSingleChoiceItems(titles, if (SettingDataManager.isAlarmOffEnabled()) 1 else 0) { dialog, which ->
                SettingDataManager.setAlarmOff(which == 1, titles[which])
                dialog.dismiss()
                onChanged?.invoke()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
