/*
 * Sends analytics events about Google Drive backup work, either as single events or as a tracked
 * attempt that emits a series of events over its lifetime. track builds an Attempt, logs its
 * start, runs the caller's block with it, then logs success, partial failure, cancellation or
 * failure depending on how the block ends. While the block runs, the caller can update the stage,
 * overwrite flag and archive size and report item or cleanup failures, so each later event carries
 * the latest values. Every Attempt event sorts its throwable into one fixed reason string by
 * inspecting the whole cause chain.
 */
package lib.wordbit.utils

import android.os.Bundle
import android.os.SystemClock
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.zip.ZipException
import lib.page.core.util.EventLogger
import org.json.JSONException

object DriveBackupEvents {
    /**
     * Mutable state for one tracked operation; the constructor is internal, so outside the module
     * instances come from track.
     */
    class Attempt internal constructor(
        private val operation: String,
        private val format: String,
        private val slot: Int?,
        private var overwrite: Boolean?,
        private var archiveBytes: Long?
    ) {
        /**
         * Monotonic clock, so duration_ms is unaffected by wall-clock changes.
         */
        private val startedAtMs = SystemClock.elapsedRealtime()
        private var stage = "prepare"
        /**
         * Counts every reported item failure, including those no longer logged individually, and
         * is sent with every later event.
         */
        private var partialFailures = 0
        private var cleanupFailed = false

        fun setOverwrite(value: Boolean?) {
            overwrite = value
        }

        fun setArchiveBytes(bytes: Long?) {
            archiveBytes = bytes
        }

        fun setStage(value: String) {
            stage = value
        }

        /**
         * The flag stays set, so the final success or partial_failure event also reports
         * cleanup_failed as 1.
         */
        fun onCleanupFailure(error: Throwable) {
            cleanupFailed = true
            logOutcome("cleanup_failure", error)
        }

        /**
         * Example: two recorded item failures turn a completed block into "partial_failure" rather
         * than "success".
         */
        fun finish() {
            logOutcome(if (partialFailures == 0) "success" else "partial_failure")
        }

        fun recordItemFailure(error: Throwable) {
            partialFailures += 1
            // Only the first three item failures produce their own event, which caps event volume;
            // the count still grows past three.
            if (partialFailures <= 3) logOutcome("item_failure", error)
        }

        /**
         * Everything runs inside runCatching, so a failure while classifying or sending is
         * swallowed and never reaches the backup code. The event name joins operation and result,
         * for example "drive_upload_start".
         */
        fun logOutcome(result: String, error: Throwable? = null) {
            runCatching {
                // Walk the cause chain, stopping at the first throwable already seen
                val causes = mutableListOf<Throwable>()
                var current = error
                while (current != null && causes.none { it === current }) {
                    causes.add(current)
                    current = current.cause
                }
                val googleFailure = causes.filterIsInstance<GoogleJsonResponseException>().firstOrNull()
                // True only when Drive's error details list the storageQuotaExceeded reason; a
                // missing details object gives false.
                val driveFull = googleFailure?.details?.errors?.any { it.reason == "storageQuotaExceeded" } == true
                // The first matching branch wins. For example, a 403 response whose details
                // include storageQuotaExceeded is reported as drive_storage_full, not
                // access_denied, because driveFull is checked earlier. Cancellation and disk-full
                // are tested on the top-level error only, while the other checks scan every cause.
                val reason = when {
                    error == null -> "none"
                    error is CancellationException -> "cancelled"
                    StorageErrors.isDiskFull(error) -> "device_storage_full"
                    causes.any { it is DriveServiceHelper.BackupNotFoundException } -> "backup_not_found"
                    driveFull -> "drive_storage_full"
                    causes.any { it is UserRecoverableAuthException } -> "auth_required"
                    googleFailure?.statusCode == 401 -> "auth_required"
                    googleFailure?.statusCode == 403 -> "access_denied"
                    googleFailure?.statusCode == 404 -> "file_not_found"
                    googleFailure?.statusCode == 429 -> "rate_limited"
                    googleFailure != null -> "drive_api_error"
                    causes.any { it is SocketTimeoutException } -> "network_timeout"
                    causes.any { it is UnknownHostException || it is ConnectException || it is SocketException } -> "network_unavailable"
                    causes.any { it is ZipException || it is JSONException } -> "invalid_backup"
                    causes.any { it is IOException } -> "io_error"
                    else -> "unexpected_error"
                }
                EventLogger.sendEvent(
                    "drive_${operation}_${result}",
                    Bundle().apply {
                        slot?.let { putLong("slot", it.toLong()) }
                        overwrite?.let { putLong("is_overwrite", if (it) 1L else 0L) }
                        archiveBytes?.let { putLong("archive_bytes", it) }
                        putString("stage", stage)
                        putString("backup_format", format)
                        putLong("duration_ms", SystemClock.elapsedRealtime() - startedAtMs)
                        putLong("partial_failures", partialFailures.toLong())
                        putLong("cleanup_failed", if (cleanupFailed) 1L else 0L)
                        putString("reason", reason)
                        // The simple class name is capped at 100 characters.
                        error?.let { putString("error_type", it.javaClass.simpleName.take(100)) }
                        googleFailure?.let { putLong("http_status", it.statusCode.toLong()) }
                    }
                )
            }
        }
    }

    suspend fun <T> track(
        operation: String,
        format: String = "snapshot_v2",
        slot: Int? = null,
        overwrite: Boolean? = null,
        archiveBytes: Long? = null,
        block: suspend (Attempt) -> T
    ): T {
        val attempt = Attempt(operation, format, slot, overwrite, archiveBytes)
        attempt.logOutcome("start")
        // The CancellationException handler must come before the Exception handler, because that
        // class is itself an Exception and would otherwise be logged as "failure". Both handlers
        // rethrow, so the caller still sees the error. Throwables that are not Exceptions pass
        // through without a closing event.
        return try {
            val result = block(attempt)
            attempt.finish()
            result
        } catch (error: CancellationException) {
            attempt.logOutcome("cancelled", error)
            throw error
        } catch (error: Exception) {
            attempt.logOutcome("failure", error)
            throw error
        }
    }

    /**
     * Sends a bare event named from operation and action, adding slot and overwrite only when they
     * are non-null.
     */
    fun logDriveEvent(
        operation: String,
        action: String,
        slot: Int? = null,
        isOverwrite: Boolean? = null
    ) {
        runCatching {
            EventLogger.sendEvent(
                "drive_${operation}_${action}",
                Bundle().apply {
                    slot?.let { putLong("slot", it.toLong()) }
                    isOverwrite?.let { putLong("is_overwrite", if (it) 1L else 0L) }
                }
            )
        }
    }

    /**
     * Records a Google sign-in outcome under a "drive_<operation>_auth_<result>" name, with the
     * stage fixed to google_sign_in.
     */
    fun logAuthEvent(
        operation: String,
        result: String,
        reason: String,
        statusCode: Int? = null
    ) {
        runCatching {
            EventLogger.sendEvent(
                "drive_${operation}_auth_${result}",
                Bundle().apply {
                    putString("stage", "google_sign_in")
                    putString("reason", reason)
                    statusCode?.let { putLong("status_code", it.toLong()) }
                }
            )
        }
    }
}
