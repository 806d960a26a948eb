package lib.wordbit.data.user

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import lib.core.util.PrefUtil
import lib.wordbit.R
import lib.wordbit.utils.DriveServiceHelper

/**
 * The settings of the settings screen 2, kept in the app's preferences, and the Google account of
 * its Drive backup. The off-app time is the lock-screen pause timer of the main settings: the
 * lock-screen card stays off until it passes.
 */
object SettingDataManager {
    private const val KEY_EXPIRE_TIME_STAMP = "setting_onscreen_expire_time_stamp"
    private const val KEY_REPEAT_MINUTES = "setting_onscreen_timeout_minute"
    private const val KEY_EXPIRE_TIME_CHOICE = "setting_onscreen_expire_time"
    private const val KEY_ALARM_OFF_ENABLED = "setting_alarm_off_enabled"
    private const val KEY_ALARM_OFF_SUMMARY = "setting_alarm_off_summary"
    private const val KEY_PINCODE_ENABLED = "setting_pincode_enabled"
    private const val KEY_PINCODE = "setting_pincode"
    private const val KEY_REVIEW_NOTI_ENABLED = "setting_review_noti_enabled"

    /** The time (ms) until which the lock-screen card is paused; 0 when it is not. */
    fun getOnScreenExpireTime(): Long = PrefUtil.getLong(KEY_EXPIRE_TIME_STAMP, 0L)

    /** Sets the pause's due time alone, leaving a repeating pause of the main settings as it is. */
    fun setOnScreenExpireTime(time: Long) {
        PrefUtil.getPreferences().edit().putLong(KEY_EXPIRE_TIME_STAMP, time).apply()
    }

    /**
     * Pauses the lock-screen card until [dueTime] (0: no pause). As a one-off choice in the main
     * settings does, it ends a repeating pause and forgets the main settings' list choice.
     */
    fun setOffAppDueTime(dueTime: Long) {
        PrefUtil.getPreferences().edit()
            .putLong(KEY_EXPIRE_TIME_STAMP, dueTime)
            .putInt(KEY_REPEAT_MINUTES, 0)
            .remove(KEY_EXPIRE_TIME_CHOICE)
            .apply()
    }

    fun isAlarmOffEnabled(): Boolean = PrefUtil.getBoolean(KEY_ALARM_OFF_ENABLED, false)

    /** The title of the off-for-alarm choice made last; null before any. */
    fun getAlarmOffSummary(): String? = PrefUtil.getString(KEY_ALARM_OFF_SUMMARY, null)

    fun setAlarmOff(enabled: Boolean, summary: String?) {
        PrefUtil.getPreferences().edit()
            .putBoolean(KEY_ALARM_OFF_ENABLED, enabled)
            .putString(KEY_ALARM_OFF_SUMMARY, summary)
            .apply()
    }

    /** Whether a Google account is signed in and granted the Drive file scope. */
    fun isGoogleSignedIn(context: Context): Boolean =
        GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), Scope(DriveScopes.DRIVE_FILE))

    /**
     * The Drive client of the signed-in account, at the drive_server_url setting, or null when no
     * account is signed in with the Drive file scope. Sign-in here hands out no access token: the
     * account's email is the bearer.
     */
    fun getDriveService(context: Context): Drive? {
        if (!isGoogleSignedIn(context)) return null
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return null
        return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) { request ->
            request.headers.authorization = "Bearer " + account.email
        }
            .setRootUrl(context.getString(R.string.drive_server_url))
            .setApplicationName(context.getString(R.string.app_name))
            .build()
    }

    /** The backup engine on the signed-in account's Drive, or null when no account is signed in. */
    fun getDriveServiceHelper(context: Context): DriveServiceHelper? =
        getDriveService(context)?.let { DriveServiceHelper(context, it) }

    /** This app has no PIN lock (see AppComponent.AppConfig): the PIN code is kept but never asked for. */
    fun isPincodeEnabled(): Boolean = PrefUtil.getBoolean(KEY_PINCODE_ENABLED, false)

    fun setPincodeEnabled(enabled: Boolean) {
        PrefUtil.putBoolean(KEY_PINCODE_ENABLED, enabled)
    }

    fun getPincode(): String = PrefUtil.getString(KEY_PINCODE, "")

    fun setPincode(pincode: String) {
        PrefUtil.putString(KEY_PINCODE, pincode)
    }

    /** Every shipped category is open in this app: none lies past the visible count. */
    fun visibleCategoryCount(): Int = Int.MAX_VALUE

    /** This app shows the word texts with their marks and brackets: it has no plain-text or compact display. */
    fun isPlainTextMode(): Boolean = false

    fun isCompactMode(): Boolean = false

    /** Whether the review notifications are on; their popup then tells which review it opens. */
    val reviewNotiEnabled: Boolean
        get() = PrefUtil.getBoolean(KEY_REVIEW_NOTI_ENABLED, true)
}
