/*
 * Covers the preference-based SettingActivity as reached from the card's settings button. Setup
 * commits the past-guide preferences and starts a StoreServer on the port of the store page URL,
 * and teardown closes the screens and stops it. card waits until borrow shows, and settings
 * captures the intent the card started and opens it through Screens. row finds a preference by key
 * in the list adapter and clicks it. Results that the settings screen sets are fed back to the
 * card by hand with receiveResult.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.theme.ThemeManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StoreServer store;

    @Before
    public void pastTheGuide() throws Exception {
        Screens.pastTheGuide(context).commit();
        // The appinfo row's version check is expected to reach this server, whose answer
        // aNewerStoreVersionShowsTheUpdateHint reads.
        store = new StoreServer(Uri.parse(context.getString(R.string.store_page_url)).getPort());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        store.stop();
    }

    private static MainActivity_ card() throws InterruptedException {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> "borrow".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        return card;
    }

    /** Opens the settings from the card's settings button, as the user does. */
    private static SettingActivity settings(MainActivity_ card) {
        card.findViewById(R.id.button_setting).performClick();
        // The card only records the start; the settings screen is built through Screens so it
        // closes after the test, and the looper is idled for work it posts while starting.
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Screens.start(SettingActivity.class, intent);
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the row of a preference in a preference screen's list. */
    static View row(PreferenceActivity screen, String key) {
        ListView list = screen.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not preferences, or that carry another key, are skipped.
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                View view = adapter.getView(i, null, list);
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return view;
            }
        }
        // A missing key fails the test with the key in the message.
        throw new AssertionError("no row " + key);
    }

    @Test
    public void settingsOpenFromTheCardAndShowTheStudyStats() throws Exception {
        MainActivity_ card = card();
        card.findViewById(R.id.container_button_next).performClick();
        // One Next moves past borrow, after which today's count reads 1.
        waitFor(() -> "kitchen".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        SettingActivity settings = settings(card);
        assertEquals("1", ((TextView) settings.findViewById(R.id.textview_setting_top_today_value)).getText().toString());
    }

    @Test
    public void showTheGuideAgainAndCloseAreActedOnByTheMainScreen() throws Exception {
        MainActivity_ card = card();
        SettingActivity settings = settings(card);
        row(settings, "setting_guide");
        // The guide row must set result code -13 on the settings screen.
        assertEquals(-13, shadowOf(settings).getResultCode());
        // The request intent names SettingActivity like the one the card started, which lets the
        // shadow match it to that request; the card must then start GuideActivity.
        shadowOf(card).receiveResult(new Intent(card, SettingActivity.class), -13, null);
        assertEquals(GuideActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // A second card and settings screen: close sets -999, and on receiving it the card
        // finishes and starts a new MainActivity_.
        MainActivity_ again = card();
        SettingActivity second = settings(again);
        second.findViewById(R.id.button_close).performClick();
        assertEquals(-999, shadowOf(second).getResultCode());
        shadowOf(again).receiveResult(new Intent(again, SettingActivity.class), -999, null);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStudyModeRowSwitchesTheMainScreenToTheQuiz() throws Exception {
        SettingActivity settings = settings(card());
        // The row's quiz radio stores quiz, and a new main screen must then show the submit
        // button.
        View mode = row(settings, "setting_study_mode");
        ((RadioButton) mode.findViewById(R.id.radioQuiz)).performClick();
        assertEquals("quiz", PreferenceManager.getDefaultSharedPreferences(context).getString("setting_study_mode", ""));
        MainActivity_ quiz = Screens.start(MainActivity_.class);
        waitFor(() -> quiz.findViewById(R.id.button_submit) != null);
    }

    @Test
    public void resetProgressClearsTheLearnLevels() throws Exception {
        MainActivity_ card = card();
        // The unknown button sets borrow's (id 1) level to 1, and the confirmed reset brings it
        // back to 0.
        card.findViewById(R.id.button_learnlevel_unknown).performClick();
        assertEquals(1, RecordLoader.getLevel(context, 1));
        SettingActivity settings = settings(card);
        row(settings, "setting_reset_progress");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, RecordLoader.getLevel(context, 1));
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateHint() throws Exception {
        SettingActivity settings = settings(card());
        // Polled because the store answer arrives asynchronously; the summary must hold the
        // server's version and the title must not be empty.
        waitFor(() -> {
            CharSequence summary = settings.findPreference("setting_appinfo").getSummary();
            return summary != null && summary.toString().contains("0.6.0");
        });
        assertFalse(settings.findPreference("setting_appinfo").getTitle().toString().isEmpty());
    }

    @Test
    public void fontSizesChangeWithAPreviewAndTheCardUsesThem() throws Exception {
        SettingActivity settings = settings(card());
        // The word settings screen is opened from the intent its row started, and its word font
        // size row then shows the list of sizes.
        row(settings, "setting_move_to_word_setting");
        Intent wordIntent = shadowOf(settings).getNextStartedActivity();
        Activity word = Screens.start(SettingWordActivity.class, wordIntent);
        ShadowLooper.idleMainLooper();
        row((PreferenceActivity) word, "setting_word_word_font_size");
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        String[] values = context.getResources().getStringArray(R.array.setting_word_word_font_size_values);
        // Picks the last size in the values array.
        shadowOf(sizes).clickOnItem(values.length - 1);
        ShadowLooper.idleMainLooper();
        float px = ((TextView) word.findViewById(R.id.wd_word_text)).getTextSize();
        // Converts the preview's pixel size to sp by the scaled density, so 48 px at a scaled
        // density of 2.0 is 24 sp; the result must be within 0.5 of the chosen value.
        float sp = px / context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(Float.parseFloat(values[values.length - 1]), sp, 0.5f);

        // A card started afterwards must use the same size.
        MainActivity_ card = card();
        float cardSp = ((TextView) card.findViewById(R.id.textview_main_word)).getTextSize()
                / context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(Float.parseFloat(values[values.length - 1]), cardSp, 0.5f);
    }

    @Test
    public void aWordMarkedGotItIsInTheLearnedListThatTheHeaderCountsAndOpens() throws Exception {
        MainActivity_ card = card();
        card.findViewById(R.id.button_learnlevel_learned).performClick();
        SettingActivity settings = settings(card);
        // After borrow is marked learned, the header counts 1, and its button opens the list
        // holding borrow.
        assertEquals("1", ((TextView) settings.findViewById(R.id.textview_learnlevel_learned)).getText().toString());
        settings.findViewById(R.id.button_learnlevel_learned).performClick();
        Activity list = Screens.start(LearnLevelListActivity.class, shadowOf(settings).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("borrow"), WordListsTest.rows(list));
    }

    @Test
    public void theDeleteRowsSayThereIsNothingToDeleteUntilAWordIsSaved() throws Exception {
        MainActivity_ card = card();
        SettingActivity settings = settings(card);
        // With nothing saved, the favorites reset shows an error toast and no dialog, and the
        // notes delete shows no dialog either.
        row(settings, "setting_reset_all_favorite");
        assertEquals(context.getString(R.string.error_reset_favorite), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(settings, "setting_note_delete_setting");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the card's word is bookmarked, the reset asks for confirmation and empties the
        // store.
        card.findViewById(R.id.button_bookmark_clip).performClick();
        row(settings, "setting_reset_all_favorite");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, FavoriteStore.getInstance().getCount().intValue());
        FavoriteStore.release();
    }

    @Test
    public void copyTheAppLinkPutsItOnTheClipboard() throws Exception {
        row(settings(card()), "setting_copy_current_content");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip's first item must contain the short app link string.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(context.getString(R.string.share_app_short_url_via_copy)));
    }

    @Test
    public void aThemeChosenInTheListRecoloursTheSettingsAtOnceAndRandomPicksOne() throws Exception {
        SettingActivity settings = settings(card());
        row(settings, "setting_main_theme");
        AlertDialog themes = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = themes.findViewById(android.R.id.list);
        // Row 8 of the theme dialog is built from its adapter and must read Pink, dark before its
        // radio is chosen.
        View pinkDark = list.getAdapter().getView(8, null, list);
        assertEquals("Pink, dark", ((TextView) pinkDark.findViewById(R.id.list_view_row_text)).getText().toString());
        pinkDark.findViewById(R.id.list_view_row_radio_btn).performClick();
        themes.findViewById(R.id.dialog_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // OK stores the theme, and the settings screen is expected to be replaced by a new resumed
        // instance.
        assertEquals("AppTheme.Main.blackpink", ThemeManager.getThemeSetting());
        SettingActivity recoloured = null;
        // Keeps the last resumed SettingActivity, which must be a different object from the first.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof SettingActivity) recoloured = (SettingActivity) resumed;
        }
        assertTrue(recoloured != settings);
        // The new screen's background and top bar take the dark background and the theme's button
        // colour.
        assertEquals(context.getColor(R.color.ntheme_background_main_content_dark),
                ((ColorDrawable) recoloured.findViewById(R.id.setting_bg).getBackground()).getColor());
        assertEquals(context.getColor(R.color.ntheme_3_main_button_nor),
                ((ColorDrawable) recoloured.findViewById(R.id.container_setting_top_top).getBackground()).getColor());

        row(recoloured, "setting_main_theme");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = again.findViewById(android.R.id.list);
        // After row 0 is chosen, the stored setting must still be one of ThemeManager.THEMES.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_view_row_radio_btn).performClick();
        again.findViewById(R.id.dialog_ok_button).performClick();
        assertTrue(ThemeManager.THEMES.contains(ThemeManager.getThemeSetting()));
    }
}
