/*
 * Restores one backup entry inside a tracked attempt tagged with its format, slot and archive
 * size, then shows the done notice on the main thread.
 */
package lib.wordbit.setting.others

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveBackupHistory
import lib.wordbit.utils.DriveServiceHelper

internal class RestoreCoordinator(
    private val entry: DriveBackupHistory.BackupEntry,
    private val helper: DriveServiceHelper,
    private val sub: OthersSub
) {
    suspend fun execute() {
        // The tracked result is discarded. The format is legacy when isLegacy() holds and
        // snapshot_v2 otherwise.
        DriveBackupEvents.trackAttempt(
            operation = "restore",
            format = if (entry.isLegacy()) {
                "legacy"
            } else {
                "snapshot_v2"
            },
            slot = entry.getSlot(),
            archiveBytes = entry.getSize()
        ) { attempt ->
            RestoreRunner(
                helper = helper,
                entry = entry,
                sub = sub
            ).execute(attempt)
        }
        withContext(Dispatchers.Main) {
            RestoreDoneNotifier(sub).run()
        }
    }
}
