package lib.wordbit.data.user

import lib.core.util.PrefUtil

/**
 * The settings of the settings screen 2, kept in the app's preferences. The off-app time is the
 * lock-screen pause timer of the main settings: the lock-screen card stays off until it passes.
 */
object SettingDataManager {
    private const val KEY_EXPIRE_TIME_STAMP = "setting_onscreen_expire_time_stamp"
    private const val KEY_REPEAT_MINUTES = "setting_onscreen_timeout_minute"
    private const val KEY_EXPIRE_TIME_CHOICE = "setting_onscreen_expire_time"
    private const val KEY_ALARM_OFF_ENABLED = "setting_alarm_off_enabled"
    private const val KEY_ALARM_OFF_SUMMARY = "setting_alarm_off_summary"

    /** The time (ms) until which the lock-screen card is paused; 0 when it is not. */
    fun getOnScreenExpireTime(): Long = PrefUtil.getLong(KEY_EXPIRE_TIME_STAMP, 0L)

    /**
     * Pauses the lock-screen card until [dueTime] (0: no pause). As a one-off choice in the main
     * settings does, it ends a repeating pause and forgets the main settings' list choice.
     */
    fun setOffAppDueTime(dueTime: Long) {
        PrefUtil.getPreferences().edit()
            .putLong(KEY_EXPIRE_TIME_STAMP, dueTime)
            .putInt(KEY_REPEAT_MINUTES, 0)
            .remove(KEY_EXPIRE_TIME_CHOICE)
            .apply()
    }

    fun isAlarmOffEnabled(): Boolean = PrefUtil.getBoolean(KEY_ALARM_OFF_ENABLED, false)

    /** The title of the off-for-alarm choice made last; null before any. */
    fun getAlarmOffSummary(): String? = PrefUtil.getString(KEY_ALARM_OFF_SUMMARY, null)

    fun setAlarmOff(enabled: Boolean, summary: String?) {
        PrefUtil.getPreferences().edit()
            .putBoolean(KEY_ALARM_OFF_ENABLED, enabled)
            .putString(KEY_ALARM_OFF_SUMMARY, summary)
            .apply()
    }
}
