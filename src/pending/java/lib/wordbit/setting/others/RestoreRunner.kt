/*
 * Downloads the chosen backup into the app, then reloads it: the activity prepares the restored
 * data and the preference utilities are told that a restore happened.
 */
package lib.wordbit.setting.others

import lib.wordbit.moreinfo.dao.PreferenceUtils
import lib.wordbit.setting.SettingActivity
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveBackupHistory
import lib.wordbit.utils.DriveServiceHelper

internal class RestoreRunner(
    private val helper: DriveServiceHelper,
    private val entry: DriveBackupHistory.BackupEntry,
    private val sub: OthersSub
) {
    suspend fun execute(attempt: DriveBackupEvents.Attempt) {
        val activity = sub.getBinding().root.context as SettingActivity
        helper.restoreBackup(entry, activity, sub.getUploadStateListener(), attempt)
        // This is set only after restoreBackup returns, so from here on the attempt names
        // reloading as its stage.
        attempt.setStage("reload_restored_data")
        (sub.getBinding().root.context as SettingActivity).prepareRestoredData()
        PreferenceUtils.onDataRestored()
    }
}
