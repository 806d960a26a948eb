/*
 * Lists this app's backup files on Google Drive and turns them into backup entries; it covers
 * fixed-name legacy files and newer files tagged with app properties. listBackups pages through
 * one Drive query, links legacy rows to the newest legacy user file, and sorts the results newest
 * first. listSlots and discardStaleBackups both start from that list and both write to Drive.
 * listSlots saves a slot property on backups that have none, and discardStaleBackups trashes the
 * other backups in a slot.
 */
package lib.wordbit.utils

import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.text.DateFormat
import java.util.Date

class DriveBackupHistory(
    private val drive: Drive,
    private val packageName: String,
    private val legacyFileName: String,
    private val legacyUserFileName: String
) {
    companion object

    data class BackupEntry(
        val fileId: String,
        val userFileId: String?,
        val timestamp: Long,
        val size: Long,
        val device: String?,
        val legacy: Boolean,
        val slot: Int?
    ) {
        /**
         * These getters are read-only aliases over the constructor fields.
         */
        val createdTime get() = timestamp
        val deviceName get() = device
        val sizeBytes get() = size
        val isLegacy get() = legacy
        /**
         * A timestamp of 0 means Drive returned no time, and it displays as an empty string.
         */
        val createdAtDisplay: String
            get() = if (timestamp > 0L) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(timestamp)) else ""
    }

    /** The backups in their slots; the most recent one is the one a restore offers. */
    class BackupHistory(val entries: List<BackupEntry> = emptyList()) {
        val maxSlots = 3
        /**
         * This is null when there are no entries.
         */
        val latestEntry get() = entries.maxByOrNull { it.timestamp }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again; for example, a'b becomes a\'b.
     */
    private fun escapeQuery(value: String): String = value.replace("\\", "\\\\").replace("'", "\\'")

    fun listBackups(): List<BackupEntry> {
        val allFiles = mutableListOf<File>()
        val ownerQuery =
            "trashed=false and (name='${escapeQuery(legacyFileName)}' or name='${escapeQuery(legacyUserFileName)}' or (appProperties has { key='lannovikBackup' and value='2' } and appProperties has { key='package' and value='${escapeQuery(packageName)}' }))"
        var pageToken: String? = null
        // The first request sends a null token, and the loop ends once Drive returns no next page
        // token.
        do {
            val result = drive.files().list()
                .setQ(ownerQuery)
                .setSpaces("drive")
                .setFields("nextPageToken,files(id,name,size,modifiedTime,createdTime,appProperties)")
                .setPageToken(pageToken)
                .execute()
            allFiles += result.files
            pageToken = result.nextPageToken
        } while (pageToken != null)

        // Most recently modified non-empty legacy user file, linked to legacy entries
        val userFileId = allFiles
            .filter { it.name == legacyUserFileName && (it.getSize() ?: 0) > 0L }
            .maxByOrNull { it.modifiedTime?.value ?: 0L }
            ?.id

        // The query also matches the legacy user file, but this filter drops it as a row and keeps
        // only non-empty legacy main files or versioned files for this package.
        return allFiles
            .filter {
                (it.name == legacyFileName ||
                    (it.appProperties?.get("lannovikBackup") == "2" &&
                        it.appProperties?.get("package") == packageName)) &&
                    (it.getSize() ?: 0) > 0L
            }
            .map {
                // A slot value that is missing, non-numeric or outside 1..3 becomes null, and
                // every legacy row shares the same user file id.
                BackupEntry(
                    fileId = it.id,
                    userFileId = if (it.name == legacyFileName) userFileId else null,
                    // Legacy rows use modifiedTime, versioned rows use createdTime.
                    timestamp = (if (it.name == legacyFileName) it.modifiedTime else it.createdTime)?.value ?: 0L,
                    size = it.getSize() ?: 0L,
                    device = it.appProperties?.get("device"),
                    legacy = it.name == legacyFileName,
                    slot = it.appProperties?.get("slot")?.toIntOrNull()?.takeIf { n -> n in 1..3 }
                )
            }
            .sortedWith(compareByDescending<BackupEntry> { it.timestamp }.thenBy { it.fileId })
    }

    /**
     * Entries come in newest-first order, so the newest unslotted backups get the lowest free
     * slots. For example, if slot 2 is taken and A, B and C have no slot, A gets 1, B gets 3, and
     * C stays unslotted and is dropped.
     */
    fun listSlots(): List<BackupEntry> {
        val all = listBackups()
        // 슬롯 없이 올라온 백업은 최신순으로 빈 1~3번 슬롯에 자동 할당
        val occupied = all.mapNotNull { it.slot }.toMutableSet()
        val assigned = all.map { entry ->
            if (entry.slot != null) return@map entry
            // When all three slots are taken, the entry keeps a null slot and is filtered out
            // below.
            val free = (1..3).firstOrNull { it !in occupied } ?: return@map entry
            drive.files().update(
                entry.fileId,
                File().setAppProperties(mapOf("slot" to free.toString()))
            ).execute()
            occupied += free
            BackupEntry(entry.fileId, entry.userFileId, entry.timestamp, entry.size, entry.device, entry.legacy, free)
        }
        // distinctBy keeps the first entry, which is the newest, for each slot.
        return assigned
            .filter { it.slot != null }
            .distinctBy { it.slot }
            .sortedBy { it.slot }
    }

    /**
     * [slot]에 있는 백업 중 [committedFileId]가 아닌 모든 백업을 휴지통으로 이동한다.
     *
     * 남은 백업 중 어느 것도 참조하지 않는 user_files 사이드카 행도 함께 휴지통으로
     * 이동. 실패 시 예외 발생.
     */
    fun discardStaleBackups(slot: Int, committedFileId: String) {
        // A slot outside 1..3 throws IllegalArgumentException before anything is read.
        require(slot in 1..3)
        val allBackups = listBackups()
        val stale = allBackups.filter { it.slot == slot && it.fileId != committedFileId }
        // These are the surviving backups in every slot, including the committed one.
        val sharedUserFiles = allBackups.filter { candidate ->
            stale.none { it.fileId == candidate.fileId }
        }
        stale.forEach { backup ->
            drive.files().update(backup.fileId, File().setTrashed(true)).execute()
            // 공유 sidecar 제거는 남은 백업이 참조하지 않는 경우에만.
            val userFileId = backup.userFileId ?: return@forEach
            if (sharedUserFiles.none { it.userFileId == userFileId }) {
                drive.files().update(userFileId, File().setTrashed(true)).execute()
            }
        }
    }
}
