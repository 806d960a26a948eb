/*
 * Refreshes the off-for-alarm row after a dialog selection, showing the computed summary or hiding
 * that line.
 */
package lib.wordbit.setting.others

import android.text.TextUtils
import android.view.View

internal class OffForAlarmSelectListener(private val sub: OthersSub) :
    DialogOffForAlarm.SelectListener {

    override fun onSelected() {
        val message = OthersSub.getOffAlarmSummaryOf(sub)

        // An empty or null message hides the summary completely instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            sub.binding.itemOffForAlarm.textItemSettingSummary.visibility = View.VISIBLE
            sub.binding.itemOffForAlarm.textItemSettingSummary.text = message
        } else {
            sub.binding.itemOffForAlarm.textItemSettingSummary.visibility = View.GONE
        }
    }
}
