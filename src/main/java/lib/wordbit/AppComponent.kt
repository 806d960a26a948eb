package lib.wordbit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import alib.wordcommon.data.SettingsHelper
import alib.wordcommon.theme.ThemeManager
import lib.wordbit.data.WordEntry
import lib.page.core.BaseApplication2
import lib.wordbit.data.user.SettingDataManager
import net.lannovik.entw.LearnLevelListActivity
import net.lannovik.entw.MainActivity_

/** The wordbit screens' app-wide state: the screen in front and the return from the settings. */
object AppComponent {
    private var currentActivity: Activity? = null

    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    /** Like the settings screen's close: the setting-open flag is cleared and the main screen starts again with the new settings. */
    @JvmStatic
    fun onSettingClosed() {
        val context = BaseApplication2.getAppContext()
        SettingsHelper.setSettingOpen(context, false)
        context.startActivity(Intent(context, MainActivity_::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** The wordbit settings. */
    @JvmStatic
    fun settings() = SettingDataManager

    /** What this app offers of the wordbit features. */
    object AppConfig {
        /** This app's lock screen is the word card, with no PIN lock. */
        fun isPincodeSupported() = false
    }

    @JvmStatic
    fun getAppConfig() = AppConfig

    /** Asks the user to let the app draw over other apps, as the PIN lock needs. */
    @JvmStatic
    fun requestOverlayPermission(requestCode: Int) {
        val activity = currentActivity ?: return
        activity.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)), requestCode)
    }

    /** Only reached where a PIN lock is supported; this app has none to set up (see AppConfig). */
    @JvmStatic
    fun startPincodeSetting() {
    }

    /** The word list of an edit level ("edit_level": the bookmarks or the wrong answers), in the app's list screen. */
    @JvmStatic
    fun startEditActivity(bundle: Bundle) {
        val context = BaseApplication2.getAppContext()
        context.startActivity(Intent(context, LearnLevelListActivity::class.java)
            .putExtra("type_list", bundle.getInt("edit_level")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The app as the backup names it. */
    object AppInfo {
        fun getName(): String = BaseApplication2.getAppContext().getString(R.string.app_name)
    }

    @JvmStatic
    fun getAppInfo() = AppInfo

    /** The word on the lock-screen card, or null before the card has shown one. */
    @JvmStatic
    fun getCurrentEntry() = ThemeManager.cachedItem?.let { WordEntry(it) }

    /** The lock-screen card, the app's main screen. */
    @JvmStatic
    fun openMainScreen() {
        val context = BaseApplication2.getAppContext()
        context.startActivity(Intent(context, MainActivity_::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
