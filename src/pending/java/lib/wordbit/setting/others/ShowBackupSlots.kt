/*
 * Fetches the Drive backup list, then switches to the main thread to close the loading dialog and
 * open the backup slots dialog. Each step runs inside DriveBackupEvents.runAttempt under its own
 * stage name. The slots dialog gets the fetched entries and callbacks that forward slot choices to
 * OthersSub. Restore choices also carry a prebuilt text summary of that slot.
 */
package lib.wordbit.setting.others

import android.text.format.Formatter
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.wordbit.R
import lib.wordbit.setting.SettingActivity
import lib.wordbit.utils.DriveBackupEvents
import lib.wordbit.utils.DriveServiceHelper

internal class ShowBackupSlots(
    private val helper: DriveServiceHelper,
    private val activity: SettingActivity,
    private val sub: OthersSub,
    private val isBackupMode: Boolean
) {
    suspend operator fun invoke() {
        val backups = DriveBackupEvents.runAttempt("backup_list", "mixed") {
            setStage("list_backups")
            // Only the first three returned entries are kept, and slots are later matched by each
            // entry's slot field, not by its position.
            helper.getBackupEntries().take(3)
        }

        withContext(Dispatchers.Main) {
            // The activity may have closed while the list loaded, and in that case nothing is
            // shown.
            if (activity.isFinishing || activity.isDestroyed) {
                return@withContext
            }

            DriveBackupEvents.runAttempt("backup_slots", "mixed") {
                setStage("show_slots")
                // The dismiss listener is cleared first so that closing the dialog here does not
                // trigger it.
                OthersSub.getLoadingDialogOf(sub)?.setOnDismissListener(null)
                OthersSub.getLoadingDialogOf(sub)?.dismiss()

                sub.syncJob = null
                // One summary line per slot (1..3): title, date and device, or an empty marker
                val slotSummaries = (0 until 3).map { index ->
                    val slot = index + 1
                    val title = activity.getString(R.string.txt_backup_slot, slot)
                    val slotEntry = backups.firstOrNull { it.slot == slot }
                    if (slotEntry == null) {
                        title + "\n" + activity.getString(R.string.txt_backup_slot_empty)
                    } else {
                        // A createdTime of 0 or less counts as unknown rather than being formatted
                        // as the epoch.
                        val date = if (slotEntry.createdTime > 0L) {
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                .format(Date(slotEntry.createdTime))
                        } else {
                            activity.getString(R.string.txt_backup_date_unknown)
                        }
                        // A null or blank device name falls back to the unknown-device text.
                        val device = slotEntry.deviceName?.takeUnless { it.isBlank() }
                            ?: activity.getString(R.string.txt_backup_device_unknown)
                        title + " \u00b7 " + date + "\n" + device + " \u00b7 " +
                            Formatter.formatShortFileSize(activity, slotEntry.sizeBytes)
                    }
                }
                // The backup callback passes whether the chosen slot already holds an entry, and
                // the restore callback does nothing for an empty slot.
                BackupSlotsDialog.showBackupDialog(
                    activity = activity,
                    backupMeta = backups,
                    isBackupMode = isBackupMode,
                    onRequestBackup = { slot ->
                        val hasExisting = backups.any { it.slot == slot }
                        OthersSub.forwardShowBackupDialog(sub, slot, hasExisting)
                    },
                    onRequestRestore = { entry ->
                        val slotEntry = backups.firstOrNull { it.slot == entry }
                        if (slotEntry != null) {
                            // Summaries are zero-based, so slot 2 reads slotSummaries[1].
                            OthersSub.forwardShowRestoreDialog(
                                sub,
                                helper,
                                slotEntry,
                                slotSummaries[entry - 1]
                            )
                        }
                    }
                )
            }
        }
    }
}
