/*
 * Starts OthersSub's backup or restore flow, chosen by the mode given at construction, unless the
 * activity is closing.
 */
package lib.wordbit.setting.others

import androidx.appcompat.app.AppCompatActivity

internal class HandleDriveSignInAction(
    private val activity: AppCompatActivity,
    private val isBackupMode: Boolean,
    private val sub: OthersSub
) {
    operator fun invoke() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // True starts the backup flow; false forwards to the restore flow.
        if (isBackupMode) {
            sub.startBackupFlow()
        } else {
            OthersSub.forwardStartRestoreFlow(sub)
        }
    }
}
