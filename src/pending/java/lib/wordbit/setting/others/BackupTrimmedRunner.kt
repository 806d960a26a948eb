/*
 * Hands the upload to the Drive helper with the hosting activity, the sub's progress listener and
 * the attempt, and returns the helper's Boolean.
 */
package lib.wordbit.setting.others

import lib.wordbit.setting.SettingActivity
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveServiceHelper

internal class BackupTrimmedRunner(
    private val helper: DriveServiceHelper,
    private val sub: OthersSub,
    private val slot: Int
) {
    suspend fun execute(attempt: DriveBackupEvents.Attempt): Boolean {
        // Throws ClassCastException unless the binding's context is a SettingActivity.
        val activity = sub.getBinding().root.context as SettingActivity
        return helper.uploadBackup(activity, slot, sub.getUploadStateListener(), attempt)
    }
}
