/*
 * Covers the result popup that opens after a quiz answer. QuizTest helpers set quiz mode, start
 * the quiz and answer by choice index, each answer giving the popup's intent. open starts the
 * popup from that intent. A popup's result code and intent are handed back to the quiz by hand
 * through receiveResult: -11 after next, -5 after replay, -12 after sliding off. The combo
 * counter's text and PreferenceUtils' stored counts are checked along the way.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.BORROW;
import static net.lannovik.entw.QuizTest.answer;
import static net.lannovik.entw.QuizTest.choices;
import static net.lannovik.entw.QuizTest.startQuiz;
import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ngcommon.ngslider.slidetounlock.SlideLayout;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PopupPushTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void quizMode() {
        // Reuses QuizTest's setup so the preferences put the app in quiz mode before each test.
        new QuizTest().quizMode();
    }

    /**
     * Draining the looper after the start fills the popup's views before they are read.
     */
    private static PopupPushActivity open(Intent popupIntent) {
        PopupPushActivity popup = Screens.start(PopupPushActivity.class, popupIntent);
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private static String combo(Activity popup) {
        return ((TextView) popup.findViewById(R.id.textview_combo)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, and returns
     * the first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags the slider's thumb to the end of its track and lets go. */
    private static void slideOff(View slider) {
        SlideLayout track = find(slider, SlideLayout.class);
        // The track's first child is taken as the thumb. The touch starts at its centre and moves
        // a full track width to the right, so it ends past the track's far end. The three events
        // are 10 ms apart at the same height.
        View thumb = track.getChildAt(0);
        float x = (thumb.getLeft() + thumb.getRight()) / 2f, y = (thumb.getTop() + thumb.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + track.getWidth(), y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + track.getWidth(), y, 0));
    }

    @Test
    public void nextReplayAndSlideOffEachGoBackToTheQuiz() throws Exception {
        MainActivity_ quiz = startQuiz();
        Intent popupIntent = answer(quiz, choices(quiz).indexOf(BORROW));
        PopupPushActivity popup = open(popupIntent);
        assertEquals("1", combo(popup));

        popup.findViewById(R.id.button_next).performClick();
        assertTrue(popup.isFinishing());
        // next ends the popup with -11; handed back, it moves the quiz on to the word kitchen.
        assertEquals(-11, shadowOf(popup).getResultCode());
        shadowOf(quiz).receiveResult(popupIntent, -11, shadowOf(popup).getResultIntent());
        waitFor(() -> "kitchen".equals(((TextView) quiz.findViewById(R.id.wd_word_text)).getText().toString()));

        Intent second = answer(quiz, 0);
        PopupPushActivity replay = open(second);
        replay.findViewById(R.id.button_replay).performClick();
        // replay ends with -5 and carries the same word, kitchen, in its result extra. After it is
        // handed back, the quiz still shows kitchen.
        assertEquals(-5, shadowOf(replay).getResultCode());
        CategoryItem again = shadowOf(replay).getResultIntent().getParcelableExtra("result");
        assertEquals("kitchen", again.item.key);
        shadowOf(quiz).receiveResult(second, -5, shadowOf(replay).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("kitchen", ((TextView) quiz.findViewById(R.id.wd_word_text)).getText().toString());

        PopupPushActivity last = open(answer(quiz, 0));
        slideOff(last.findViewById(R.id.layout_slider_quiz_result));
        ShadowLooper.idleMainLooper();
        // Sliding off ends with -12, and handing that back finishes the quiz.
        assertEquals(-12, shadowOf(last).getResultCode());
        shadowOf(quiz).receiveResult(second, -12, null);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void comboCountsRightAnswersAndViewResultEndsIt() throws Exception {
        MainActivity_ quiz = startQuiz();
        Intent first = answer(quiz, choices(quiz).indexOf(BORROW));
        // Opening the popup twice from the same right-answer intent counts two right answers in a
        // row, giving a combo of 2 and a best combo of 2.
        open(first);
        PopupPushActivity second = open(first);
        assertEquals("2", combo(second));
        assertEquals(2, PreferenceUtils.getBestCombo());

        // View result sets the current combo back to 0 but leaves the best combo at 2.
        second.findViewById(R.id.button_view_result).performClick();
        assertEquals("0", combo(second));
        assertEquals(0, PreferenceUtils.getComboCount());
        assertEquals(2, PreferenceUtils.getBestCombo());

        PreferenceUtils.setComboCount(3);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("quiz_replay", 0).commit();
        // Picks index 1 when the right answer is at 0, otherwise index 0, so the chosen answer is
        // always wrong; a wrong answer resets even a combo of 3 to 0.
        int wrong = choices(quiz).indexOf(BORROW) == 0 ? 1 : 0;
        assertEquals("0", combo(open(answer(quiz, wrong))));
    }
}
