/*
 * Stores the chosen off-app due time, then refreshes that row's summary text.
 */
package lib.wordbit.setting.others

import lib.wordbit.data.user.SettingDataManager

internal class OffAppSelectListener(private val sub: OthersSub) : DialogOffApp.SelectListener {

    override fun onSelected(dueTime: Long?, title: String?) {
        SettingDataManager.setOffAppDueTime(dueTime!!)
        // Read after saving, so the summary shows the new due time.
        sub.binding.itemOffApp.textItemSettingSummary.text = OthersSub.getOnScreenExpireSummaryOf(sub)
    }
}
