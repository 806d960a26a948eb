/*
 * Settings screen that applies the window theme, starts each settings section against this
 * activity, and refreshes learn-level counts whenever it resumes. The views and section fields are
 * lateinit, so they must be assigned before onCreate reaches the initialize calls, or Kotlin
 * throws UninitializedPropertyAccessException. Back and the close button share one exit path that
 * notifies AppComponent before finishing.
 */
package lib.wordbit.setting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import alib.wordcommon.data.RecordLoader
import alib.wordcommon.theme.ThemeManager
import com.ngcommon.base.ViewUtils
import lib.wordbit.AppComponent
import lib.wordbit.LockScreenActivity2
import lib.wordbit.setting.general.GeneralSettingSub
import lib.wordbit.setting.others.OthersSub
import lib.wordbit.setting.pronunciation.PronunciationSettingSub
import unnamed.AppInfoSettingSub
import unnamed.SupportSettingSub

open class SettingActivity2 : LockScreenActivity2() {
    protected lateinit var scroll: ScrollView
    protected lateinit var bg: LinearLayout
    protected lateinit var mLearnInfoSub: LearnInfoSub
    protected lateinit var mSelectMode: SelectModeSub
    protected lateinit var mSupportSub: SupportSettingSub
    protected lateinit var mGeneralSub: GeneralSettingSub
    protected lateinit var mPronunciationSub: PronunciationSettingSub
    protected lateinit var mOthersSub: OthersSub
    protected lateinit var mAppInfoSub: AppInfoSettingSub
    protected lateinit var button_close: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeManager.applyWindowTheme(this)

        // Sections are initialized only after the window theme is applied, so any themed values
        // they read already match the active theme.
        mLearnInfoSub.initialize(this)
        mSelectMode.initialize(this)
        mSupportSub.initialize(this)
        mGeneralSub.initialize(this)
        mPronunciationSub.initialize(this)
        mOthersSub.initialize(this)
        mAppInfoSub.initialize(this)
    }

    open fun initView() {
        applyTheme()
    }

    private fun applyTheme() {
        bg.setBackgroundColor(ThemeManager.getBackgroundColor())

        // button
        button_close.setBackgroundResource(ThemeManager.getButtonBackground())
        ViewUtils.setFont(this, button_close, "font/Quicksand-Bold.ttf")
    }

    override fun onResume() {
        super.onResume()

        AppComponent.onActivityResumed(this)

        // Runs on every resume, so the level counts are re-read each time the screen returns to
        // the foreground, not only on first creation.
        mLearnInfoSub.updateLearnLevelCount()
    }

    override fun onBackPressed() {
        // super is not called; AppComponent is told the settings closed, then finish ends the
        // activity.
        AppComponent.onSettingClosed()
        finish()
    }

    protected fun onClickButtonClose() {
        // Routing the close button through onBackPressed means AppComponent is notified on both
        // exit paths.
        onBackPressed()
    }

    /** After a reset or a restore, the learn-level lists are read again from the data as it is now. */
    fun prepareRestoredData() {
        // Resets the loader for each record type 1 through 4, so later reads come from current
        // data.
        for (type in 1..4) RecordLoader.reset(type)
    }

    fun resetUi() {
        mLearnInfoSub.updateLearnCount()
        mLearnInfoSub.updateLearnLevelCount()

        // Counts are updated first, then the scroll view jumps back to the top.
        scroll.fullScroll(View.FOCUS_UP)
    }
}
