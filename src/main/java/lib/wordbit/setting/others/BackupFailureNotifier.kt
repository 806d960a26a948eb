/*
 * Turns a failed backup or restore into one user-facing popup, after it closes the loading dialog
 * and clears the sync job. It collects the error and its causes, then takes the first Google JSON
 * error among them. It tests the cases in a fixed order: disk full, missing backup, storage quota,
 * recoverable auth, then HTTP status, then network exceptions, and otherwise a generic failure.
 */
package lib.wordbit.setting.others

import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import lib.wordbit.R
import lib.wordbit.popup.Popup
import lib.wordbit.utils.DriveServiceHelper
import lib.wordbit.utils.StorageErrors

internal class BackupFailureNotifier(
    private val sub: OthersSub,
    private val error: Throwable
) {
    fun run() {
        // Clearing the listener first keeps this dismissal from running whatever listener the
        // dialog's opener attached.
        sub.getLoadingDialog()?.setOnDismissListener(null)
        sub.getLoadingDialog()?.dismiss()
        sub.syncJob = null
        // Follow the cause chain, at most 12 levels deep
        val causeChain = generateSequence(error, UnwrapCause)
            .take(12)
            .toList()
        // The chain starts at the outermost error, so only the outermost Google error is read and
        // any nested one below it is ignored.
        val googleError = causeChain.filterIsInstance<GoogleJsonResponseException>().firstOrNull()
        val messageRes = when {
            StorageErrors.isDiskFull(error) -> R.string.msg_device_storage_full
            causeChain.any { it is DriveServiceHelper.BackupNotFoundException } -> {
                Popup.showMessage(R.string.msg_learning_backup_missing, null)
                return
            }
            // Quota is tested before status codes, so a 403 that carries storageQuotaExceeded asks
            // for storage rather than reporting access denied.
            googleError?.details?.errors?.any { error ->
                error.reason == "storageQuotaExceeded"
            } == true -> {
                Popup.showMessage(R.string.msg_please_require_storage, null)
                return
            }
            causeChain.any { it is UserRecoverableAuthException } -> {
                Popup.showMessage(R.string.msg_backup_auth_required, null)
                return
            }
            googleError?.statusCode == 401 -> R.string.msg_backup_auth_required
            googleError?.statusCode == 403 -> R.string.msg_backup_access_denied
            googleError?.statusCode == 404 -> R.string.msg_learning_backup_missing
            googleError?.statusCode == 429 -> R.string.msg_backup_service_unavailable
            (googleError?.statusCode ?: 0) >= 500 -> R.string.msg_backup_service_unavailable
            causeChain.any { it is UnknownHostException || it is ConnectException || it is SocketTimeoutException || it is SocketException } -> {
                R.string.msg_backup_network_failed
            }
            else -> R.string.msg_backup_restore_failed
        }
        Popup.showMessage(messageRes, null)
    }

}
