/*
 * Drives the main screen in quiz mode under Robolectric and checks questions, results and hints.
 * Every test starts from preferences past the guide with study mode quiz, opens MainActivity_
 * through Screens and waits for the expected word. answer selects an option, submits and returns
 * the intent that starts PopupPushActivity, whose bundle carries a ResultData. The static helpers
 * are shared, and several other test classes reuse waitFor.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.fragment.ResultData;
import alib.wordcommon.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Closes every screen started through Screens, so none runs on into the next test.
     */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Definition of borrow, the first word asked; the tests find the right option by it.
     */
    static final String BORROW = "to take something and give it back later";
    /**
     * OPTIONS[i] is the button labelled by TEXTS[i], so an index taken from choices picks the
     * matching button.
     */
    static final int[] OPTIONS = {R.id.button_input11, R.id.button_input21, R.id.button_input31, R.id.button_input41};
    static final int[] TEXTS = {R.id.textview_button_input11, R.id.textview_button_input21,
            R.id.textview_button_input31, R.id.textview_button_input41};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void quizMode() {
        // commit writes at once, before the screen that reads the mode starts.
        Screens.pastTheGuide(context).putString("setting_study_mode", "quiz").commit();
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and running due main-looper tasks between checks,
     * about two seconds in all; the final assertion fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> choices(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : TEXTS) texts.add(((TextView) activity.findViewById(id)).getText().toString().trim());
        return texts;
    }

    static MainActivity_ startQuiz() throws InterruptedException {
        MainActivity_ activity = Screens.start(MainActivity_.class);
        // Waits for both the word and its right definition, so the test begins only once the
        // question is fully shown.
        waitFor(() -> "borrow".equals(((TextView) activity.findViewById(R.id.wd_word_text)).getText().toString())
                && choices(activity).contains(BORROW));
        return activity;
    }

    /** Answers with the option at index and returns the result popup's intent. */
    static Intent answer(MainActivity_ activity, int index) {
        // Selects before submitting; getNextStartedActivity removes the popup intent from the
        // shadow's queue, so each answer sees only its own popup.
        activity.findViewById(OPTIONS[index]).performClick();
        activity.findViewById(R.id.button_submit).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupPushActivity.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    @Test
    public void quizShowsAWordWithFourChoicesHoldingTheAnswerOnce() throws Exception {
        MainActivity_ activity = startQuiz();
        List<String> texts = choices(activity);
        assertEquals(4, texts.size());
        assertEquals(1, texts.stream().filter(BORROW::equals).count());
        assertEquals(4, texts.stream().distinct().count());

        // code is 1 for the right option, while aWrongAnswerIsCountedAndStored expects 0 for a
        // wrong one.
        ResultData right = answer(activity, texts.indexOf(BORROW)).getBundleExtra("bundle").getParcelable("options");
        assertEquals(1, right.code);
        assertEquals("borrow", right.category.item.key);
    }

    /** The result screen covers the quiz, which stops under it and restarts with the result before it resumes. */
    @Test
    public void nextOnTheResultScreenAsksTheFollowingWords() throws Exception {
        nextAsks(startQuiz(), "kitchen", "neighbor");
    }

    /** On a learn-level list the quiz asks the list's words, and the bookmark is the shown word's. */
    @Test
    public void aLearnLevelQuizGoesThroughItsListAndBookmarksTheWordShown() throws Exception {
        // Kitchen (id 2) and neighbor (id 3) get learn-level records and category type 2 is set,
        // after which the quiz must open on kitchen, not borrow.
        RecordLoader.record(context, 2, 1, "kitchen", "");
        RecordLoader.record(context, 3, 1, "neighbor", "");
        PreferenceUtils.setCategoryType(context, 2);
        MainActivity_ quiz = Screens.start(MainActivity_.class);
        waitFor(() -> "kitchen".equals(((TextView) quiz.findViewById(R.id.wd_word_text)).getText().toString()));
        quiz.findViewById(R.id.button_bookmark_clip).performClick();
        // The bookmark holds kitchen's id 2, not borrow's id 1, so it follows the word shown.
        assertTrue(FavoriteStore.getInstance().contains(2));
        assertFalse(FavoriteStore.getInstance().contains(1));
        FavoriteStore.release();
        nextAsks(quiz, "neighbor");
    }

    /** Answers and taps Next on the result screen once for each word, which the quiz must ask next. */
    private static void nextAsks(MainActivity_ quiz, String... words) throws Exception {
        TextView shown = quiz.findViewById(R.id.wd_word_text);
        ActivityController<?> device = Screens.controllerOf(quiz);
        for (String word : words) {
            // Option 0 is taken whether right or wrong; only the word asked next is checked.
            Intent popupIntent = answer(quiz, 0);
            // Runs what a device runs while the popup covers the quiz; the result arrives after
            // restart and before resume, the order Android uses for onActivityResult.
            device.pause();
            PopupPushActivity popup = Screens.start(PopupPushActivity.class, popupIntent);
            device.stop();
            popup.findViewById(R.id.button_next).performClick();
            device.restart();
            shadowOf(quiz).receiveResult(popupIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
            device.resume();
            waitFor(() -> word.equals(shown.getText().toString()));
            // About ten more 20 ms rounds, then a second check, so a quiz that moves past the word
            // soon after showing it still fails.
            for (int i = 0; i < 10; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
            assertEquals(word, shown.getText().toString());
        }
    }

    @Test
    public void aWrongAnswerIsCountedAndStored() throws Exception {
        MainActivity_ activity = startQuiz();
        // 1 when the answer is at 0, otherwise 0, so this is always a wrong option.
        int wrong = choices(activity).indexOf(BORROW) == 0 ? 1 : 0;
        ResultData result = answer(activity, wrong).getBundleExtra("bundle").getParcelable("options");
        assertEquals(0, result.code);
        assertTrue(WrongAnswerStore.getInstance().contains(1));
        WrongAnswerStore.release();
    }

    @Test
    public void hintsTakeAwayWrongChoicesOnly() throws Exception {
        MainActivity_ activity = startQuiz();
        // Four taps, one more than the three wrong choices, so every wrong choice should be taken
        // away.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.button_hint).performClick();
        int answer = choices(activity).indexOf(BORROW);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == answer, activity.findViewById(OPTIONS[i]).isEnabled());
        }
    }
}
