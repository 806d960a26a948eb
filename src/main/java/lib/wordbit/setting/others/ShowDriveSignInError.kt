/*
 * Shows a one-button alert with the given message resource over the activity.
 */
package lib.wordbit.setting.others

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

internal class ShowDriveSignInError(
    private val activity: AppCompatActivity,
    private val messageRes: Int
) {
    operator fun invoke() {
        // A dialog cannot be shown on a finishing or destroyed activity, so the call does nothing
        // then.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setMessage(messageRes)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
