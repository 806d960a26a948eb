/*
 * Wires the support section of settings screen 2 through one binding over the view R.id.bg. The
 * header takes the theme, three rows get a title and a tap action, and the other-languages row is
 * hidden. As in the app-info section, initialize needs that view to exist already.
 */
package unnamed

import alib.wordcommon.theme.ThemeManager
import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import lib.core.util.IntentUtil
import lib.wordbit.R
import lib.wordbit.databinding.ActivitySetting2Binding
import lib.wordbit.setting.bind

/** The support section of settings screen 2: feedback mail, sharing the app and its store page. */
class SupportSettingSub {
    fun initialize(activity: Activity) {
        val binding = ActivitySetting2Binding.bind(activity.requireViewById<View>(R.id.bg))
        ThemeManager.setHeaderTheme(binding.headerSupport)
        binding.itemFeedback.bind(R.string.setting_voice_of_customer_title) {
            IntentUtil.openUrl(activity, activity.getString(R.string.url_voice_of_customer))
        }
        binding.itemShare.bind(R.string.setting_share_app_title) {
            // The shared text is the prefix, then the postfix, then a space and the short link, in
            // that order; the last string is the title of the share chooser.
            IntentUtil.share(activity, activity.getString(R.string.share_message_prefix) + activity.getString(R.string.share_message_postfix) +
                " " + activity.getString(R.string.share_app_short_url_via_recommend), activity.getString(R.string.select_app_for_share))
        }
        binding.itemGoPlaystore.bind(R.string.setting_go_google_play_title) {
            IntentUtil.openUrl(activity, activity.getString(R.string.url_google_play))
        }
        binding.itemOtherLanguages.root.isVisible = false
    }
}
