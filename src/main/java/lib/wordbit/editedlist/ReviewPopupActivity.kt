/*
 * Shows the review-notification popup. On creation it reads the intent extras "noti_type" and
 * "noti_origin", logs where the user came from, broadcasts ACTION_REVIEW_POPUP, and picks the
 * title and close-button text. On close it logs a matching "noti_done_" event. Both event names
 * use the same suffix rule, so each "from" event pairs with its "done" event.
 */
package lib.wordbit.editedlist

import android.content.Intent
import android.os.Bundle
import lib.page.core.BaseApplication2
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import lib.wordbit.AppComponent
import lib.wordbit.R
import lib.wordbit.data.user.DateReview

class ReviewPopupActivity : ContentPopupActivity() {

    init {
        // Sets the action value held by ContentPopupActivity when the object is constructed,
        // before onCreate runs.
        action = "noti_popup"
    }

    /**
     * Maps a DateReview type to the suffix used in event names. A type that matches none of the
     * six yields an empty string, so the event name ends right after its prefix.
     */
    fun getTypeString(type: Int): String {
        return if (type == DateReview.todayType()) {
            "today"
        } else if (type == DateReview.yesterdayType()) {
            "yesterday"
        } else if (type == DateReview.weekType()) {
            "week"
        } else if (type == DateReview.monthType()) {
            "month"
        } else if (type == DateReview.myListType()) {
            "mylist"
        } else if (type == DateReview.intervalType()) {
            "interval"
        } else {
            ""
        }
    }

    override fun onClickClose() {
        super.close()
        val type = intent.getIntExtra("noti_type", -1)
        // When "noti_origin" is true, the suffix is "unknown_uncertain" whatever the type, which
        // gives noti_done_unknown_uncertain.
        EventLogger.sendEventLog("noti_done_${if (intent.getBooleanExtra("noti_origin", false)) "unknown_uncertain" else getTypeString(type)}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With review notifications turned off in settings, only the close button is relabelled.
        // No event is logged, no broadcast is sent, and the title keeps its default.
        if (!AppComponent.settings().reviewNotiEnabled) {
            binding.buttonClose.text = getString(R.string.close)
            return
        }

        val type = intent.getIntExtra("noti_type", -1)
        EventLogger.sendEventLog("noti_from_${if (intent.getBooleanExtra("noti_origin", false)) "unknown_uncertain" else getTypeString(type)}")

        sendBroadcast(Intent(BaseApplication2.ACTION_REVIEW_POPUP))

        // -1 is the default when the intent carries no "noti_type". Only a present type switches
        // the button to the continue label and enables ads.
        if (type != -1) {
            binding.buttonClose.text = getString(R.string.txt_review_continue)
            ViewExtensions.setAdEnable("ReviewPopupActivity[noti]")
        }
        if (type == DateReview.todayType()) {
            binding.title.text = getString(R.string.review_today_history)
        } else if (type == DateReview.yesterdayType()) {
            binding.title.text = getString(R.string.review_yesterday_history)
        } else if (type == DateReview.weekType()) {
            binding.title.text = getString(R.string.review_week_history)
        } else if (type == DateReview.monthType()) {
            binding.title.text = getString(R.string.review_month_history)
        } else if (type == DateReview.myListType()) {
            binding.title.text = getString(R.string.review_study_history)
        } else if (type == DateReview.intervalType()) {
            binding.title.text = getString(R.string.review_interval)
        }
        // This is checked after the type chain, so the unknown/uncertain title replaces any title
        // chosen from the type.
        if (intent.getBooleanExtra("noti_origin", false)) {
            binding.title.text = getString(R.string.dialog_category_toplevel_unknown_uncertain_title)
        }

    }
}
