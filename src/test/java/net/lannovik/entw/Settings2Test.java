/*
 * Opens SettingActivity2_ from its generated intent and reaches its rows through
 * ActivitySetting2Binding bound to the root view. Tests click rows and buttons, pick list items in
 * the dialogs they show, and then check the stored setting through ThemeManager, PreferenceUtils
 * or PrefUtil. Other checks read the row's summary or the intent recorded on the application's
 * shadow.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.util.PreferenceUtils;
import lib.core.util.PrefUtil;
import lib.wordbit.databinding.ActivitySetting2Binding;
import lib.wordbit.setting.SettingActivity2_;
import net.lannovik.receiver.LockScreenReceiver;

/** Settings screen 2, opened from its intent: each section's rows change the settings the main screen reads. */
@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        Screens.pastTheGuide(context).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * bind attaches to the views the activity already inflated under R.id.bg, giving typed access
     * to each row without inflating again.
     */
    private static ActivitySetting2Binding open() {
        SettingActivity2_ screen = Screens.start(SettingActivity2_.class, SettingActivity2_.intent(RuntimeEnvironment.getApplication()));
        return ActivitySetting2Binding.bind(screen.findViewById(R.id.bg));
    }

    /**
     * Clicks an item in the androidx AlertDialog shown last, using the index as both position and
     * id.
     */
    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
    }

    @Test
    public void studyModeRowSetsTheModeTheMainScreenOpensIn() {
        ActivitySetting2Binding screen = open();
        // Study mode is checked by default; the board radio must store board as the view mode.
        assertTrue(((RadioButton) screen.itemSelectMode.getRoot().findViewById(R.id.radio_study_mode_study)).isChecked());
        screen.itemSelectMode.getRoot().findViewById(R.id.radio_study_mode_board).performClick();
        assertEquals("board", ThemeManager.getViewMode(context));
    }

    @Test
    public void generalRowsChangeThemeShowOrderAndToggles() {
        ActivitySetting2Binding screen = open();
        assertEquals("Blue", screen.itemTheme.textItemSettingSummary.getText().toString());
        screen.itemTheme.getRoot().performClick();
        // Item 7 of the theme list is expected to be a dark theme.
        choose(7);
        assertTrue(ThemeManager.isDarkTheme(context));
        screen.itemSortWords.getRoot().performClick();
        choose(1);
        // Item 1 of the order list stores random and updates the row's summary.
        assertEquals("random", PreferenceUtils.getOrderMode(context));
        assertEquals("Random", screen.itemSortWords.textItemSettingSummary.getText().toString());
        screen.itemUseMarks.getRoot().performClick();
        // One click turns the learn-level marks off, both in the toggle and in the stored setting.
        assertFalse(screen.itemUseMarks.checkItemSettingToggle.isChecked());
        assertFalse(PreferenceUtils.isLearnLevelEnabled(context));
        // Started screens are read from the application's shadow, which records the starts made
        // here.
        screen.itemFontVocb.getRoot().performClick();
        assertEquals(SettingWordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pronunciationKeepsOneVoiceSourceAndTheAccent() {
        ActivitySetting2Binding screen = open();
        RadioButton web = screen.itemTtsWeb.getRoot().findViewById(R.id.radio_item_setting);
        RadioButton system = screen.itemTtsSystem.getRoot().findViewById(R.id.radio_item_setting);
        assertTrue(web.isChecked());
        // Choosing the system voice unchecks the web voice and writes both flags, so only one
        // source stays on.
        screen.itemTtsSystem.getRoot().performClick();
        assertTrue(system.isChecked());
        assertFalse(web.isChecked());
        assertFalse(PrefUtil.getBoolean("setting_default_web_tts", true));
        assertTrue(PrefUtil.getBoolean("setting_default_system_tts", false));
        screen.itemChoiceVoice.getRoot().performClick();
        choose(1);
        // Item 1 of the voice list stores eng, and the furigana row stays hidden.
        assertEquals("eng", PrefUtil.getString("setting_voice_type", ""));
        assertEquals(View.GONE, screen.itemFurigana.getRoot().getVisibility());
    }

    @Test
    public void learnRecordSupportAndAppInfoRows() {
        ActivitySetting2Binding screen = open();
        screen.getRoot().findViewById(R.id.button_learnlevel_dontknow).performClick();
        // The dontknow button opens the learn-level list with TYPE_LEARN_LEVEL_1 as its type_list
        // extra.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearnLevelListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(alib.wordcommon.layout.ListTypeDispatcher.TYPE_LEARN_LEVEL_1, list.getIntExtra("type_list", 0));
        screen.itemFeedback.getRoot().performClick();
        assertEquals(context.getString(R.string.url_voice_of_customer),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("Version 0.5.2", screen.itemAppInfo.textItemSettingSummary.getText().toString());
    }

    @Test
    public void offAppPausesTheLockScreenCardOffForAlarmShowsItsChoiceAndFavoritesOpenTheirList() {
        ActivitySetting2Binding screen = open();
        // These rows show a platform android.app.AlertDialog, so choose, which casts to the
        // androidx class, is not used.
        screen.itemOffApp.getRoot().performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Clears recorded starts first, so the null check below sees only what the receiver
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With item 1 chosen, a screen-on broadcast must start no activity.
        new LockScreenReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen.itemOffApp.textItemSettingSummary.getText().length() > 0);
        screen.itemOffForAlarm.getRoot().performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The summary must show entry 1 of the alarm choices.
        assertEquals(context.getResources().getStringArray(R.array.setting_turn_off_alarm_entries)[1],
                screen.itemOffForAlarm.textItemSettingSummary.getText().toString());
        screen.itemFavorite.getRoot().performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearnLevelListActivity.class.getName(), list.getComponent().getClassName());
        // The favorites row opens the same list screen with the bookmarks type.
        assertEquals(alib.wordcommon.layout.ListTypeDispatcher.TYPE_BOOKMARKS, list.getIntExtra("type_list", 0));
    }

    @Test
    public void deleteHistoryResetsAllDataAfterTheConfirm() throws Exception {
        // Seeds a bookmark for borrow (id 1) and a best combo of 5, so the reset has data to
        // clear.
        FavoriteStore.getInstance().insert(0, "borrow", 1, 1);
        PreferenceUtils.setBestCombo(5);
        ActivitySetting2Binding screen = open();
        screen.itemDeleteHistory.getRoot().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        // Polled because the store may empty only after the click has returned.
        QuizTest.waitFor(() -> !FavoriteStore.getInstance().contains(1));
        assertEquals(0, PreferenceUtils.getComboCount());
    }

    @Test
    public void closeGoesBackToTheMainScreen() {
        ActivitySetting2Binding screen = open();
        screen.buttonClose.performClick();
        // The binding's root context is the settings activity itself, which must be finishing
        // after it has started the main screen.
        SettingActivity2_ activity = (SettingActivity2_) screen.getRoot().getContext();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
