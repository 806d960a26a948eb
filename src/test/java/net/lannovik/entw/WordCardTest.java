/*
 * Robolectric tests of the main word card (MainActivity_). Each test sets preferences or store
 * contents, starts the card, polls until the first word appears, then clicks buttons and checks
 * the shown word, the daily counter, and the bookmark and learn-level marks. The default
 * SharedPreferences and the DailyRecord and FavoriteStore singletons are shared between the test
 * code and the activity. Before each test the guide preferences are committed; after it, the
 * started screens are closed. The expected words (borrow, kitchen, neighbor, abroad) are those the
 * card is shown to produce in this order.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.helper.DailyRecord;
import alib.wordcommon.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class WordCardTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        Screens.pastTheGuide(context).commit();
    }

    /**
     * Checks the condition first, then retries up to 100 times, sleeping 20 ms and running due
     * main-looper tasks each time, so it gives up after about 2 seconds. The final assertTrue
     * fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the main word view's text as a String; the polling lambdas compare it with the
     * expected word.
     */
    private static String word(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textview_main_word)).getText().toString();
    }

    @Test
    public void cardShowsTheShippedWordsAndMovesInOrder() throws Exception {
        MainActivity_ activity = Screens.start(MainActivity_.class);
        waitFor(() -> word(activity).equals("borrow"));
        assertEquals("verb", ((TextView) activity.findViewById(R.id.wd_grammer_text)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.wd_concise_text)).getText().toString()
                .contains("to take something and give it back later"));

        activity.findViewById(R.id.container_button_next).performClick();
        waitFor(() -> word(activity).equals("kitchen"));
        activity.findViewById(R.id.container_button_prev).performClick();
        waitFor(() -> word(activity).equals("borrow"));

        // Builds the day key as yyyy-MM-dd from the local clock, the same form as the fixed past
        // day below. Three words were shown (borrow, kitchen, then borrow again), yet the test
        // expects a count of 2, so returning to a word already seen today must not be counted.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(2, DailyRecord.getInstance().count(today));
    }

    @Test
    public void studyingTheLearnedListWithNoWordsInItShowsTheShippedWords() throws Exception {
        // Category type 4 is stored before the start; with nothing recorded for it, the card is
        // still expected to open on borrow.
        PreferenceUtils.setCategoryType(context, 4);
        MainActivity_ activity = Screens.start(MainActivity_.class);
        waitFor(() -> word(activity).equals("borrow"));
    }

    @Test
    public void dailyCounterStartsAgainOnANewDay() throws Exception {
        // A count is stored for 2000-01-01 and share_date names that day, so the start meets a
        // stored day other than today. The next lines expect that day's count to be 0 afterwards,
        // and after one next click the count for today to be 1, with the bubble showing "1".
        DailyRecord.getInstance().add("2000-01-01", 5, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("share_date", "2000-01-01").commit();
        MainActivity_ activity = Screens.start(MainActivity_.class);
        waitFor(() -> word(activity).equals("borrow"));
        assertEquals(0, DailyRecord.getInstance().count("2000-01-01"));
        activity.findViewById(R.id.container_button_next).performClick();
        waitFor(() -> word(activity).equals("kitchen"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(1, DailyRecord.getInstance().count(today));
        assertEquals("1", ((TextView) activity.findViewById(R.id.textview_bubble_today_count)).getText().toString());
    }

    @Test
    public void randomOrderAndAlphabeticalOrderFollowTheSettings() throws Exception {
        // With alphabetical position on, the first word is expected to be abroad instead of
        // borrow.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_is_word_position_abc", true).commit();
        MainActivity_ abc = Screens.start(MainActivity_.class);
        waitFor(() -> word(abc).equals("abroad"));

        // The alphabetical preference stays set while the show order becomes random; the second
        // start reads both settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("setting_onscreen_show_order", "random").commit();
        MainActivity_ random = Screens.start(MainActivity_.class);
        waitFor(() -> !word(random).isEmpty());
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Random order gives no known word to wait for, so each of the eight clicks is followed by
        // a fixed idle of 20 × 10 ms. More than two distinct words among the eight readings is the
        // pass mark; the exact sequence is not checked.
        for (int i = 0; i < 8; i++) {
            random.findViewById(R.id.container_button_next).performClick();
            for (int j = 0; j < 20; j++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
            seen.add(word(random));
        }
        assertTrue(seen.size() > 2);
    }

    @Test
    public void boardModeHidesTheAnswerUnderTheSheet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("setting_study_mode", "board").commit();
        MainActivity_ activity = Screens.start(MainActivity_.class);
        waitFor(() -> word(activity).equals("borrow"));
        // In board mode the answer sheet is expected to be visible but collapsed.
        View sheet = activity.findViewById(R.id.bottomSheetLayout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
    }

    @Test
    public void bookmarkAndLearnLevelAreStoredAndShownAfterARestart() throws Exception {
        // Built through a Robolectric controller so that this instance can be paused, stopped and
        // destroyed before the restart below.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        waitFor(() -> word(activity).equals("borrow"));

        activity.findViewById(R.id.button_bookmark_clip).performClick();
        // Item id 1 is the id of borrow, the word on screen.
        assertTrue(FavoriteStore.getInstance().contains(1));
        FavoriteStore.release();
        assertTrue(activity.findViewById(R.id.imageview_button_bookmark_clip).isSelected());

        activity.findViewById(R.id.button_learnlevel_uncertain).performClick();
        // The uncertain button is expected to store level 2 for item 1.
        assertEquals(2, RecordLoader.getLevel(context, 1));
        controller.pause().stop().destroy();

        // A new card reads the stored marks back: the bookmark and uncertain are selected, unknown
        // is not.
        MainActivity_ again = Screens.start(MainActivity_.class);
        waitFor(() -> word(again).equals("borrow"));
        assertTrue(again.findViewById(R.id.imageview_button_bookmark_clip).isSelected());
        assertTrue(again.findViewById(R.id.button_learnlevel_uncertain).isSelected());
        assertFalse(again.findViewById(R.id.button_learnlevel_unknown).isSelected());

        // A second bookmark click clears the selection.
        again.findViewById(R.id.button_bookmark_clip).performClick();
        assertFalse(again.findViewById(R.id.imageview_button_bookmark_clip).isSelected());
        assertNotEquals(null, word(again));
    }

    @Test
    public void showMeOnTheNewListGuideOpensTheWordList() throws Exception {
        // Guide state 0 makes the card show a dialog on start. Clicking its "Show me" view
        // finishes the card. Robolectric only records the started intent, so the list screen is
        // launched from that intent by hand.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("new_ui_guide_state", 0).commit();
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AdsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Show me").performClick();
        assertTrue(card.isFinishing());
        Intent list = shadowOf(card).getNextStartedActivity();
        assertEquals(LearnLevelListActivity.class.getName(), list.getComponent().getClassName());
        LearnLevelListActivity shown = Screens.start(LearnLevelListActivity.class, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.container_layout_learnlevellist).getVisibility());
    }

    @Test
    public void aWordPickedFromTheWordsListIsShown() throws Exception {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> word(card).equals("borrow"));
        // The word-list button opens an alert dialog, and one idle pass lets it appear; item 2 of
        // it is expected to show neighbor.
        card.findViewById(R.id.wd_wordlist_button).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> word(card).equals("neighbor"));
    }

    @Test
    public void aWordWithAPictureOpensAndClosesIt() throws Exception {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> word(card).equals("borrow"));
        // borrow has no picture, so its open button is hidden, while kitchen shows one. The
        // picture loads after the click, hence the wait for a drawable; closing hides the image
        // and brings the open button back.
        assertEquals(View.GONE, card.findViewById(R.id.mainImageView_open).getVisibility());
        card.findViewById(R.id.container_button_next).performClick();
        waitFor(() -> word(card).equals("kitchen"));
        ImageView image = card.findViewById(R.id.mainImage);
        assertEquals(View.VISIBLE, card.findViewById(R.id.mainImageView_open).getVisibility());
        card.findViewById(R.id.mainImageView_open).performClick();
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        card.findViewById(R.id.mainImageView_close).performClick();
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.mainImageView_open).getVisibility());
    }
}
