/*
 * Reports a finished backup with a toast, then resets the screen: it refreshes the summary, closes
 * the loading dialog without its listener, clears the sync job and reloads the slot list.
 */
package lib.wordbit.setting.others

import android.widget.Toast
import lib.wordbit.R

internal class BackupDoneNotifier(
    private val sub: OthersSub,
    private val success: Boolean
) {
    fun run() {
        Toast.makeText(
            sub.getBinding().root.context.applicationContext,
            sub.getBinding().root.context.getString(
                if (success) R.string.done else R.string.msg_backup_cleanup_pending
            ),
            Toast.LENGTH_LONG
        ).show()
        sub.updateBackupSummary()
        sub.getLoadingDialog()?.setOnDismissListener(null)
        sub.getLoadingDialog()?.dismiss()
        sub.setSyncJob(null)
        sub.showBackupSlots(forceRefreshList = true)
    }
}
