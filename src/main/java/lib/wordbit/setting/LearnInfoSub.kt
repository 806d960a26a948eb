/*
 * Fills the learning-record header of settings screen 2 and opens the word list of a learn level.
 * initialize must run first: it finds the header view, gives it a listener that supplies the
 * titles, the values and the level-click action, lets the header build its views, then has it read
 * its data. Each later call to either update method makes the header bind its data again.
 */
package lib.wordbit.setting

import alib.wordcommon.data.SettingsHelper
import alib.wordcommon.helper.DailyRecord
import alib.wordcommon.layout.ListTypeDispatcher
import alib.wordcommon.layout.WLLayoutSettingTopArea
import alib.wordcommon.util.PreferenceUtils
import android.app.Activity
import android.content.Intent
import lib.wordbit.R
import net.lannovik.entw.LearnLevelListActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The learning record at the top of settings screen 2 (the first settings screen's stats header):
 * total, today and best combo, and the three learn levels, whose counts open their word lists.
 */
class LearnInfoSub {
    /**
     * Assigned only in initialize; calling an update method before it throws because the property
     * is not yet set.
     */
    private lateinit var topArea: WLLayoutSettingTopArea

    fun initialize(activity: Activity) {
        topArea = activity.requireViewById(R.id.layout_setting_top)
        topArea.listener = object : WLLayoutSettingTopArea.SettingTopListener {
            override fun getTotalTitle() = activity.getString(R.string.setting_top_title_for_total)
            override fun getTodayTitle() = activity.getString(R.string.setting_top_title_for_today)
            override fun getMaxComboTitle() = activity.getString(R.string.setting_top_title_for_maxcombo)
            override fun getTotalValue() = SettingsHelper.getStudyCount(activity).toString()
            // Today's count is looked up under the current local date formatted as year-month-day.
            override fun getTodayValue() = DailyRecord.getInstance().count(SimpleDateFormat("yyyy-MM-dd").format(Date())).toString()
            override fun getMaxComboValue() = PreferenceUtils.getBestCombo().toString()
            override fun onLearnLevelClicked(learnLevel: Int) {
                // Only levels 1 to 3 open a list; any other number returns without starting an
                // activity.
                val listType = when (learnLevel) {
                    1 -> ListTypeDispatcher.TYPE_LEARN_LEVEL_1
                    2 -> ListTypeDispatcher.TYPE_LEARN_LEVEL_2
                    3 -> ListTypeDispatcher.TYPE_LEARN_LEVEL_3
                    else -> return
                }
                activity.startActivity(Intent(activity, LearnLevelListActivity::class.java).putExtra("type_list", listType))
            }
        }
        topArea.initView(activity)
        updateLearnCount()
    }

    /** The header reads its totals and its level counts again. */
    fun updateLearnCount() {
        topArea.bindData()
    }

    fun updateLearnLevelCount() {
        topArea.bindData()
    }
}
