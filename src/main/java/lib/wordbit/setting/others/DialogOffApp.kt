package lib.wordbit.setting.others

import android.app.AlertDialog
import java.util.Calendar
import lib.wordbit.AppComponent
import lib.wordbit.R
import lib.wordbit.data.user.SettingDataManager

/**
 * The off-app choice: how long the lock-screen card pauses, from the one-off choices of the main
 * settings' pause timer (a number of minutes, 0 for none, -1 for until midnight). The choice is
 * stored as the pause's due time. Shows over the screen in front.
 */
class DialogOffApp {
    /** Hears a choice: its due time (0 for no pause) and its title. */
    interface SelectListener {
        fun onSelected(dueTime: Long?, title: String?)
    }

    private var onChanged: (() -> Unit)? = null

    /** Called after a choice is stored. */
    fun setOnChangedListener(listener: () -> Unit) {
        onChanged = listener
    }

    fun show() {
        val activity = AppComponent.getCurrentActivity() ?: return
        val titles = activity.resources.getStringArray(R.array.setting_onscreen_expire_time_entries)
        val values = activity.resources.getStringArray(R.array.setting_onscreen_expire_time_values)
        // The repeating choices ("per…") have no due time; they stay with the main settings.
        val choices = values.indices.filterNot { values[it].contains("per") }
        AlertDialog.Builder(activity)
            .setTitle(R.string.setting_onscreen_expire_time_title)
            .setItems(choices.map { titles[it] }.toTypedArray()) { _, which ->
                val minutes = values[choices[which]].toInt()
                SettingDataManager.setOffAppDueTime(dueTimeOf(minutes, System.currentTimeMillis()))
                onChanged?.invoke()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** As the main settings count it: one minute more than chosen, -1 running to the next midnight. */
    private fun dueTimeOf(minutes: Int, now: Long): Long {
        val length = if (minutes == UNTIL_MIDNIGHT) (nextMidnight(now) - now) / MINUTE else minutes.toLong()
        return if (length > 0) now + (length + 1) * MINUTE else 0L
    }

    private fun nextMidnight(now: Long): Long = Calendar.getInstance().apply {
        timeInMillis = now
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, 1)
    }.timeInMillis

    private companion object {
        const val UNTIL_MIDNIGHT = -1
        const val MINUTE = 60_000L
    }
}
