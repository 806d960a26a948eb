/*
 * Fills the app-info row of settings screen 2. The header takes the theme, the summary shows the
 * installed versionName, and a tap opens url_google_play. initialize needs the activity's content,
 * which holds R.id.bg, to be set already, since requireViewById throws when that view is absent.
 */
package unnamed

import alib.wordcommon.theme.ThemeManager
import android.app.Activity
import android.view.View
import lib.core.util.IntentUtil
import lib.wordbit.R
import lib.wordbit.databinding.ActivitySetting2Binding
import lib.wordbit.setting.bind

/** The app-info section of settings screen 2: the installed version; a tap opens the store page. */
class AppInfoSettingSub {
    fun initialize(activity: Activity) {
        val binding = ActivitySetting2Binding.bind(activity.requireViewById<View>(R.id.bg))
        ThemeManager.setHeaderTheme(binding.headerAppInfo)
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        binding.itemAppInfo.bind(R.string.setting_appinfo_title, activity.getString(R.string.setting2_app_info_summary, version)) {
            IntentUtil.openUrl(activity, activity.getString(R.string.url_google_play))
        }
    }
}
