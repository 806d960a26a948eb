/*
 * Checks how the card says its word when the word is tapped. setting_voice_type picks the accent
 * and setting_default_web_tts picks the source. With web on, the card's MediaPlayer plays the
 * address from UkTtsUrl or UsaTtsUrl. With it off, system TextToSpeech speaks in the matching
 * locale. A voice type of ask brings up an accent list first. The @Before marks the guide and the
 * TTS notice as done so neither gets in the way, and the last test turns the notice back on.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

import alib.common.tts.UkTtsUrl;
import alib.common.tts.UsaTtsUrl;
import alib.wordcommon.dialog.ActionListDialogFragment;
import alib.wordcommon.fragment.SearchDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuides() {
        // With tts_notice_shown true, a tap speaks at once instead of first opening the
        // SearchDialogFragment notice.
        Screens.pastTheGuide(context).putBoolean("tts_notice_shown", true).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * The voice types used here are eng, usa and ask; with web TTS on, eng gives the UK address.
     */
    private void settings(String voiceType, boolean webTts) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_voice_type", voiceType).putBoolean("setting_default_web_tts", webTts).commit();
    }

    private static MainActivity_ tapWord() throws InterruptedException {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> "borrow".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        card.findViewById(R.id.wd_word_container).performClick();
        ShadowLooper.idleMainLooper();
        return card;
    }

    /**
     * When nothing has been spoken yet, the engine is reported ready by calling its init listener
     * with SUCCESS so the app can go on to speak. If text is already there, init is not reported a
     * second time.
     */
    private static TextToSpeech systemEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (shadowOf(tts).getLastSpokenText() == null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void webTtsPlaysTheWordInTheKeptAccent() throws Exception {
        settings("eng", true);
        String url = UkTtsUrl.build("borrow");
        // Registering media info for the address (800 ms long, no preparation delay) is what lets
        // the player accept it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(800, 0));
        MediaPlayer player = tapWord().mediaPlayer;
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void systemEngineSpeaksWithTheAccent() throws Exception {
        settings("usa", false);
        tapWord();
        TextToSpeech tts = systemEngine();
        assertEquals("borrow", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void aTouchOnTheSpeakerButtonSpeaksTheWord() throws Exception {
        settings("usa", false);
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> "borrow".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        View button = card.findViewById(R.id.button_voice_usa), word = card.findViewById(R.id.wd_word_container);
        int[] at = new int[2], from = new int[2];
        button.getLocationInWindow(at);
        word.getLocationInWindow(from);
        // Gives the centre of the speaker button relative to the word container, because the
        // events go to the container, not the button. For example, a 60 by 60 button at (300, 500)
        // in the window and a container at (0, 400) give a touch at (330, 130).
        float x = at[0] - from[0] + button.getWidth() / 2f, y = at[1] - from[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        word.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        word.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("borrow", shadowOf(systemEngine()).getLastSpokenText());
    }

    @Test
    public void withNoKeptAccentTheAccentIsAsked() throws Exception {
        settings("ask", false);
        MainActivity_ card = tapWord();
        ActionListDialogFragment accents = null;
        for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActionListDialogFragment) accents = (ActionListDialogFragment) fragment;
        }
        // The accent list shown for ask is found among the fragments; item 1 gives the UK locale.
        ListView list = accents.getView().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        TextToSpeech tts = systemEngine();
        assertEquals("borrow", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void theAddressIsBuiltForTheWordAndAccentFromTheSetting() {
        String base = context.getString(R.string.web_tts_base_url);
        // The accent parameter comes before the word, and the space in take off is encoded as %20.
        assertEquals(base + "?accent=us&word=take%20off", UsaTtsUrl.build("take off"));
        assertEquals(base + "?accent=uk&word=take%20off", UkTtsUrl.build("take off"));
    }

    @Test
    public void theTtsNoticeShowsUntilItIsTurnedOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tts_notice_shown", false).commit();
        settings("usa", false);
        MainActivity_ card = tapWord();
        SearchDialogFragment notice = null;
        for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchDialogFragment) notice = (SearchDialogFragment) fragment;
        }
        View view = notice.getView();
        // Ticking the do-not-show-again box and then cancelling closes the notice, and the next
        // tap on the word opens no notice at all.
        view.findViewById(R.id.textview_check_do_not_show_again).performClick();
        view.findViewById(R.id.tts_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isAdded());

        card.findViewById(R.id.wd_word_container).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof SearchDialogFragment);
        }
    }
}
