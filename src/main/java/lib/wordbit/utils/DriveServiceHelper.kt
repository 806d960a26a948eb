/*
 * Backs up and restores the app's learning databases and user content through Google Drive. An
 * upload first gathers the memo records. It uploads any local image not yet on Drive and saves the
 * returned id on the record. It then writes the memos, the shared preferences and their type names
 * to JSON, closes the database, zips the databases with that JSON and creates the archive on Drive
 * tagged with a slot, then asks DriveBackupHistory to discard stale backups for that slot. A
 * restore downloads the chosen archive, validates it, applies user content (reinserting memos and
 * downloading their images into MediaStore) and only then replaces the database files. Both
 * directions report progress through a message-and-flag listener and optional stages, and both
 * call yield between items so a cancelled coroutine stops there.
 */
package lib.wordbit.utils

import alib.wordcommon.data.WordDatabase
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import dalvik.system.ZipPathValidator

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.zip.ZipException
import java.util.zip.ZipFile

import kotlinx.coroutines.yield

import lib.core.util.PrefUtil
import lib.page.core.user.UserContent
import lib.page.core.util.CLog
import lib.wordbit.AppComponent
import lib.wordbit.R
import alib.wordcommon.util.PreferenceUtils
import lib.wordbit.setting.SettingActivity2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every Drive request here is executed blocking through execute(), so the thread it runs on is
 * whatever dispatcher the suspend callers use.
 */
class DriveServiceHelper(private val mContext: Context, private val mDriveService: Drive) {

    class BackupNotFoundException : java.io.IOException()

    /**
     * MIME type given to Drive for the uploaded archive.
     */
    private val mimeType = "application/x-sqlite3"
    /**
     * Top-level keys of the user-content JSON: USER_CUSTOM holds all preferences as one JSON
     * string, USER_CUSTOM_TYPES maps each preference key to the simple class name of its value,
     * and USER_MEMO holds an array of Gson-serialized memo records.
     */
    private val userCustomKey = "USER_CUSTOM"
    private val userCustomTypesKey = "USER_CUSTOM_TYPES"
    private val userMemoKey = "USER_MEMO"
    /**
     * These fixed names go only to DriveBackupHistory; uploadBackup builds a per-upload name in a
     * local variable of the same name.
     */
    private val backupFileName = AppComponent.getAppInfo().getName() + "_backup.wb"
    private val userBackupFileName = AppComponent.getAppInfo().getName() + "_user_backup.wb"
    /**
     * Parent folder of the first database in ZipUtil.backupDatabaseNames, with a trailing slash;
     * the restore temp archive and the outgoing archive are created here, and ZipUtil is handed
     * this folder for both directions.
     */
    private val databaseDir = mContext.getDatabasePath(ZipUtil.backupDatabaseNames[0]).parent + "/"
    /**
     * Built on first use, so no history object exists until slots are listed, an upload runs or
     * cleanup is needed.
     */
    private val history by lazy {
        DriveBackupHistory(
            mDriveService, mContext.packageName, backupFileName, userBackupFileName
        )
    }

    /**
     * Copies a Drive file into a new MediaStore image named "<fileId>.png" and returns its content
     * Uri as a string, or null if the row could not be inserted or opened. The row is inserted
     * with IS_PENDING set to 1 and is switched to 0 only after the copy, so the image becomes
     * visible only when complete.
     */
    @Throws(IOException::class)
    private fun downloadImage(fileId: String): String? {
        val request = mDriveService.files().get(fileId)
        // This is a separate metadata request used only for the log; the media download below is a
        // second request.
        CLog.w("filename: ${request.execute().name}")
        val inputStream = request.executeMediaAsInputStream()
        val `in` = BufferedInputStream(inputStream)

        val fileName = "$fileId.png"
        val mValues = ContentValues()
        mValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        mValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*")

        mValues.put(MediaStore.Images.Media.IS_PENDING, 1)
        val collection = MediaStore.Images.Media.getContentUri("external")
        val uri = mContext.contentResolver.insert(collection, mValues)
        CLog.e("uri : " + uri.toString() + ", fileName : " + fileName)
        // insert returns null when the provider refuses the row; then nothing is written and null
        // is returned.
        uri?.let {
            // 생성한 파일을 작성하는 부분
            var written = false
            try {
            mContext.contentResolver.openFileDescriptor(uri, "w")
                .let { descriptor ->
                    if (descriptor != null) descriptor.use {
                        val fos =
                            FileOutputStream(descriptor.fileDescriptor)
                        val out = BufferedOutputStream(fos)
                        // Copies in 4096-byte chunks until read reports end of stream with -1.
                        val buf = ByteArray(4096)
                        while (true) {
                            var ret = `in`.read(buf)
                            if (ret == -1) break
                            out.write(buf, 0, ret)
                        }
                        out.flush()

                        // Close the streams
                        inputStream.close()
                        `in`.close()
                        descriptor.close()

                        mValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                        mContext.contentResolver.update(uri, mValues, null, null)
                        written = true
                    }

                }
            } finally {
                `in`.close()
                // When the descriptor was null or the copy threw, the inserted row is deleted so
                // no empty image entry stays behind.
                if (!written) mContext.contentResolver.delete(uri, null, null)
            }

            return if (written) uri.toString() else null
        }

        `in`.close()
        return null
    }

    /**
     * Reads the MediaStore DATA column of the first row for the Uri. It returns null when the
     * query gives no cursor or the read fails, for example on an empty cursor. The !! throws a
     * NullPointerException for a null uri.
     */
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        val contentResolver = context.contentResolver
        var filePath: String? = null
        val cursor = contentResolver.query(uri!!, null, null, null, null)
        if (cursor != null) {
            try {
                cursor.moveToNext()
                filePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor.close()
            }
        }
        return filePath
    }

    fun getBackupEntries(): List<DriveBackupHistory.BackupEntry> = history.listSlots()

    /** The local folder the archives are written to and read from. */
    fun prepareDirectories() {
        // restoreBackup creates its temp file in databaseDir, and File.createTempFile throws an
        // IOException if that folder does not exist.
        File(databaseDir).mkdirs()
    }

    /**
     * Wraps the same slot listing that getBackupEntries returns.
     */
    fun loadBackupHistory() = DriveBackupHistory.BackupHistory(history.listSlots())

    /**
     * Writes every preference from USER_CUSTOM, then inserts each memo from USER_MEMO. A failure
     * in the preference part is recorded and the memo part still runs. A failure on one memo is
     * recorded and the loop goes on to the next. CancellationException is rethrown in both places
     * so cancellation is not swallowed.
     */
    private suspend fun readUserContent(
        jsonObject: JSONObject,
        activity: SettingActivity2,
        stateListener: (String, Boolean) -> Unit,
        events: DriveBackupEvents.Attempt?
    ) {
        events?.setStage("restore_settings")
        try {
            // USER_CUSTOM was stored as a string, so it is read as text and parsed again; a
            // missing key throws into the catch below and skips all preferences.
            val values = jsonObject.getString(userCustomKey)
            if (values.isNotEmpty()) {
                val customObject = JSONObject(values)
                val sharedPreferences = PrefUtil.getPreferences().edit()
                // Null for archives without a types map, making every lookup fall to the org.json
                // type. For example, 3 typed "Long" goes to putLong, 3 without a type comes back
                // as Int and goes to putInt, and 1.5 without "Float" comes back as Double and is
                // skipped. String sets, saved as JSON arrays, are skipped too.
                val types = jsonObject.optJSONObject(userCustomTypesKey)
                val keys = customObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each value is written with the putter of the type it was saved with
                    // (USER_CUSTOM_TYPES; a JSON number alone does not tell Int, Long and Float
                    // apart), else of the type org.json gives it. Other types are logged and skipped.
                    val value = when (types?.optString(key)) {
                        "Long" -> customObject.getLong(key)
                        "Float" -> customObject.getDouble(key).toFloat()
                        "Integer" -> customObject.getInt(key)
                        else -> customObject.get(key)
                    }
                    when (value) {
                        is Long -> {
                            CLog.e("롱")
                            // apply is called after each put on the same editor, so each
                            // preference is committed asynchronously as it is read.
                            sharedPreferences.putLong(key, value).apply()
                        }

                        is Float -> {
                            CLog.e("플롯")
                            sharedPreferences.putFloat(key, value).apply()
                        }

                        is Int -> {
                            CLog.e("인트")
                            sharedPreferences.putInt(key, value).apply()
                        }

                        is Boolean -> {
                            CLog.e("불린")
                            sharedPreferences.putBoolean(key, value).apply()
                        }

                        is String -> {
                            CLog.e("스트링")
                            sharedPreferences.putString(key, value).apply()
                        }

                        else -> {
                            CLog.e("아무것도 아님")
                        }

                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            events?.recordItemFailure(e)
            e.printStackTrace()
        }



        stateListener.invoke(activity.getString(R.string.txt_sync_empty_memo), true)

        // Unlike the preference part, a missing or non-array USER_MEMO is not caught here, so the
        // exception leaves readUserContent and a restore stops before any database is replaced.
        val backupMemoList = jsonObject.get(userMemoKey) as JSONArray

        val count = backupMemoList.length()
        for (index in 0 until count) {

            events?.setStage("restore_memo")
            yield()
            // Parsing happens before the try, so a memo Gson cannot read leaves the loop instead
            // of being recorded and skipped.
            val userContent = Gson().fromJson(backupMemoList.getString(index), UserContent::class.java)
            try {
                // Progress is one-based: the third of ten memos reports 3 and 10.
                stateListener.invoke(activity.getString(R.string.txt_sync_memo, index + 1, backupMemoList.length()), false)

                //이미지가 들어있으면 다운로드 후 경로 매칭
                if (userContent.driveImageId.isNotEmpty()) {
                    events?.setStage("restore_image")
                    val localUrl = downloadImage(userContent.driveImageId)
                    if (localUrl != null) {
                        userContent.imageUri = localUrl
                    } else {
                        events?.recordItemFailure(java.io.IOException("Image could not be restored"))
                    }
                }
                events?.setStage("restore_memo")
                activity.userRepository.insert(userContent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                events?.recordItemFailure(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Legacy backups keep user content as a separate Drive file; its whole body is read as text
     * and applied by readUserContent.
     */
    @Throws(IOException::class, JSONException::class)
    private suspend fun restoreUserContentFromFile(
        memoFileId: String,
        activity: SettingActivity2,
        stateListener: (String, Boolean) -> Unit,
        events: DriveBackupEvents.Attempt?
    ) {
        events?.setStage("download_user_content")
        val content = mDriveService.files().get(memoFileId).executeMediaAsInputStream()
            .bufferedReader().use { it.readText() }
        readUserContent(JSONObject(content), activity, stateListener, events)
    }

    /**
     * Order matters: the archive is validated, user content is applied, and only then is the open
     * database closed and its files replaced. The temp archive is deleted in the finally block on
     * every outcome.
     */
    suspend fun restoreBackup(
        backup: DriveBackupHistory.BackupEntry,
        activity: SettingActivity2,
        stateListener: (String, Boolean) -> Unit,
        events: DriveBackupEvents.Attempt?
    ) {
        // A unique "restore-*.wb" file in databaseDir; only its name is passed to
        // ZipUtil.restoreBackup, together with the folder.
        val tempBackup = File.createTempFile("restore-", ".wb", File(databaseDir))
        // Computed once so the finally block reinstalls a validator only when this call cleared
        // it.
        val liftsZipPathCheck = backup.isLegacy && Build.VERSION.SDK_INT >= 34
        try {
            events?.setStage("download_archive")
            mDriveService.files().get(backup.fileId).executeMediaAsInputStream()
                .use { input -> tempBackup.outputStream().use { input.copyTo(it) } }
            events?.setArchiveBytes(tempBackup.length())

            // On API 34 and later the platform's default zip path validator rejects entry names
            // that start with "/" or contain a ".." part. Clearing its callback lets legacy archives
            // be opened; the finally block puts the same check back for every later archive.
            if (liftsZipPathCheck) {
                ZipPathValidator.clearCallback()
            }
            events?.setStage("validate_archive")
            // Runs before any preference, memo or database is touched.
            ZipUtil().validateBackup(tempBackup)
            if (backup.isLegacy) {
                // A legacy entry without a user file id restores databases only.
                backup.userFileId?.let {
                    restoreUserContentFromFile(it, activity, stateListener, events)
                }
            } else {
                events?.setStage("read_user_content")
                ZipFile(tempBackup).use { zip ->
                    val entry = zip.getEntry("user-content.json")
                        ?: throw IOException("Backup settings are missing")
                    val content = zip.getInputStream(entry).bufferedReader()
                        .use { it.readText() }
                    readUserContent(JSONObject(content), activity, stateListener, events)
                }
            }
            events?.setStage("restore_databases")
            // The open database is closed first, so that its file is replaced whole.
            WordDatabase.closeStorage()
            ZipUtil().restoreBackup(databaseDir, tempBackup.name)
            stateListener.invoke(activity.getString(R.string.txt_sync_learn_history), true)
        } finally {
            tempBackup.delete()
            if (liftsZipPathCheck) {
                ZipPathValidator.setCallback(object : ZipPathValidator.Callback {
                    override fun onZipEntryAccess(path: String) {
                        // For example, "a/../b" splits into a, .., b and is rejected, while "a..b"
                        // has no ".." part and passes.
                        if (path.startsWith("/") || ".." in path.split("/")) {
                            throw ZipException("Invalid zip entry name: $path")
                        }
                    }
                })
            }
        }
    }

    /**
     * Stores a new backup in slot 1, 2 or 3. It returns true when both the upload and the history
     * cleanup succeed, and false when the archive reached Drive but cleanup failed. Any other
     * failure throws, and require rejects any other slot with IllegalArgumentException.
     */
    suspend fun uploadBackup(
        activity: SettingActivity2,
        slot: Int,
        stateListener: (String, Boolean) -> Unit,
        events: DriveBackupEvents.Attempt?
    ): Boolean {
        require(slot in 1..3)
        events?.setStage("prepare_slots")
        // Used only to report whether this slot already holds a backup.
        val slotToFileId = history.listSlots().associateBy({ it.slot }, { it.fileId })
        events?.setOverwrite(slotToFileId.containsKey(slot))
        // A random UUID in the name makes every upload a new Drive file; the slot's previous file
        // is dropped afterwards by discardStaleBackups.
        val newFileId = UUID.randomUUID().toString()
        val backupFileName = AppComponent.getAppInfo().getName() + "_" + newFileId + ".wb"

        CLog.e("ImageBackupStart")
        val values = JSONArray()

        events?.setStage("read_user_content")
        activity.userRepository.let {
            val userContentList = it.getUserContents(null, true)
            if (userContentList.isNotEmpty()) {
                stateListener.invoke(activity.getString(R.string.txt_upload_memo, 1, userContentList.size), true)
            } else {
                stateListener.invoke(activity.getString(R.string.txt_upload_memo, 0, 0), true)
            }

            for (index in userContentList.indices) {
                yield()
                val userContent = userContentList[index]
                stateListener.invoke(activity.getString(R.string.txt_upload_memo, index + 1, userContentList.size), false)
                // A local image without a Drive id is uploaded once. Its id is then saved on the
                // record and updated in the repository, so later backups skip the upload. If the
                // path cannot be resolved, the memo is serialized without an id.
                if (userContent.imageUri.isNotEmpty()) {
                    if (userContent.driveImageId.isNotEmpty()) {
                        // 이미지를 백업하지 않음
                    } else {
                        events?.setStage("upload_image")
                        val absolutePath = getRealPathFromUri(mContext, Uri.parse(userContent.imageUri))
                        val fileId = if (absolutePath != null) uploadImage(File(absolutePath)) else null
                        CLog.e("fileId : $fileId")
                        //이미지 업로드가 되었다면 받아온 아이디를 아이템에 세팅하고 다시 업데이트 플로우를 돈다
                        if (fileId != null) {
                            userContent.driveImageId = fileId
                            activity.userRepository.update(userContent)
                        }
                    }
                }
                // Serialized after driveImageId may have been set, so the archive carries the id
                // that readUserContent downloads from.
                values.put(Gson().toJson(userContent))
            }
        }


        events?.setStage("serialize_settings")
        val sharedPreferences = PrefUtil.getPreferences()

        val jsonObject = JSONObject()
        jsonObject.put(userMemoKey, values)
        jsonObject.put(userCustomKey, Gson().toJson(sharedPreferences.all))
        // Records each value's class, e.g. a preference saved with putLong(5) becomes 5 with type
        // "Long", which readUserContent reads back through getLong.
        jsonObject.put(userCustomTypesKey, JSONObject(sharedPreferences.all.mapValues { it.value?.javaClass?.simpleName }))
        val jsonAsString = jsonObject.toString()
        CLog.e("User content size: ${jsonAsString.length} bytes (${jsonAsString.length / 1024} KB)")

        // Lives in cacheDir and is deleted in the finally block along with the archive.
        val tempUserContent = File.createTempFile("backup-user-", ".json", mContext.cacheDir)
        val backupFile = File(databaseDir, backupFileName)
        try {
            tempUserContent.writeText(jsonAsString)
            stateListener.invoke(activity.getString(R.string.txt_upload_learn_history), true)
            yield()
            events?.setStage("compress_databases")
            // Closing the database writes all of its changes into its file before the file is zipped.
            WordDatabase.closeStorage()
            // The archive is then read from databaseDir under backupFileName, the same folder and
            // name given to createBackup.
            ZipUtil().createBackup(databaseDir, backupFileName, tempUserContent)
            events?.setArchiveBytes(backupFile.length())

            val gFile = com.google.api.services.drive.model.File()
            gFile.setName(backupFileName)
            // App properties tag the Drive file with a format marker, the package, the slot as a
            // string such as "2" and the device model.
            gFile.setAppProperties(
                mapOf(
                    "lannovikBackup" to "2",
                    "package" to mContext.packageName,
                    "slot" to slot.toString(),
                    "device" to Build.MODEL
                )
            )

            events?.setStage("upload_archive")
            // setFields("id") limits the response to the new file's id, which cleanup needs.
            val file = mDriveService.files().create(gFile, FileContent(mimeType, backupFile))
                .setFields("id").execute() ?: throw IOException("Drive returned no result for the backup upload")
            // Runs once the archive is on Drive and before cleanup, so it counts the backup even
            // when cleanup then fails.
            PreferenceUtils.onBackupUploaded()
            return try {
                events?.setStage("cleanup_history")
                // A cleanup failure is reported and turned into false instead of an exception,
                // because the new archive is already stored.
                history.discardStaleBackups(slot, file.id)
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                events?.onCleanupFailure(e)
                FirebaseCrashlytics.getInstance().recordException(e)
                false
            }
        } finally {
            // Both local files are removed whether the upload succeeded, failed or was cancelled.
            tempUserContent.delete()
            backupFile.delete()
        }
    }


    /**
     * Uploads a local file to Drive under its own name, labelled image/jpeg whatever its format,
     * and returns the new file id; a Drive JSON error is logged and rethrown.
     */
    @Throws(IOException::class)
    private fun uploadImage(fileToUpload: File): String? {
        // Create a file object using file path
        // Define the file type
        val fileMetadata = com.google.api.services.drive.model.File()
        fileMetadata.setName(fileToUpload.name)
        val mediaContent: FileContent = FileContent("image/jpeg", fileToUpload)
        try {
            val file = mDriveService.files().create(fileMetadata, mediaContent)
                .setFields("id")
                .execute()
            System.out.println("File ID: " + file.id)
            return file.id
        } catch (e: GoogleJsonResponseException) {
            System.err.println("Unable to upload file: " + e.details.message)
            throw e
        }
    }
}
