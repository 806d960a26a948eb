/*
 * Uploads a backup to one slot inside a tracked attempt, then reports the Boolean outcome on the
 * main thread.
 */
package lib.wordbit.setting.others

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveServiceHelper

internal class BackupRunner(
    private val slot: Int,
    private val overwrite: Boolean,
    private val helper: DriveServiceHelper,
    private val sub: OthersSub
) {
    suspend fun execute() {
        val trimmed = DriveBackupEvents.trackAttempt(
            operation = "backup",
            slot = slot,
            overwrite = overwrite
        ) { attempt ->
            BackupTrimmedRunner(
                helper = helper,
                sub = sub,
                slot = slot
            ).execute(attempt)
        }
        // Toast and dialog calls must run on the main thread, and this step is reached only after
        // trackAttempt returns.
        withContext(Dispatchers.Main) {
            BackupDoneNotifier(sub, trimmed).run()
        }
    }
}
