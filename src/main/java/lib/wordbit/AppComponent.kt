package lib.wordbit

import android.app.Activity
import android.content.Intent
import alib.wordcommon.data.SettingsHelper
import lib.page.core.BaseApplication2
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
}
