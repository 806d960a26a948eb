/*
 * Checks the recent-words screen and the bookmark viewer on top of the main card.
 * cardAfterTwoWords moves the card from borrow through kitchen to neighbor, so the two words
 * passed make up the recent list. lastSpoken reads the last text given to the shadowed
 * TextToSpeech, which the tests reach after setup turns the web voice off.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.layout.ListTypeDispatcher;
import lib.core.adapter.JsonListAdapter;
import lib.core.adapter.SortOrder;
import net.lannovik.dialog.BookmarkShowDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        // With the web voice off, the tests expect spoken words to reach TextToSpeech, whose
        // shadow lastSpoken reads.
        Screens.pastTheGuide(context).putBoolean("setting_default_web_tts", false).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Works on any root, whether the activity's decor view or a list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The card after going through its first two words. */
    private static MainActivity_ cardAfterTwoWords() throws InterruptedException {
        MainActivity_ card = Screens.start(MainActivity_.class);
        // Each Next is awaited before the following one, so the card ends on neighbor with borrow
        // and kitchen behind it.
        waitFor(() -> text(card.getWindow().getDecorView(), R.id.textview_main_word).equals("borrow"));
        card.findViewById(R.id.container_button_next).performClick();
        waitFor(() -> text(card.getWindow().getDecorView(), R.id.textview_main_word).equals("kitchen"));
        card.findViewById(R.id.container_button_next).performClick();
        waitFor(() -> text(card.getWindow().getDecorView(), R.id.textview_main_word).equals("neighbor"));
        return card;
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // If nothing was spoken yet, reports SUCCESS to the last instance's init listener and then
        // reads again.
        if (shadowOf(tts).getLastSpokenText() == null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void recentWordsAreListedSpokenBookmarkedAndMarkedKnown() throws Exception {
        cardAfterTwoWords();
        Activity recent = Screens.start(RecentActivity.class);
        ListView list = recent.findViewById(android.R.id.list);
        // The word still on the card is not listed, and the newest passed word, kitchen, comes
        // first.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("kitchen", text(list.getChildAt(0), R.id.word));
        assertEquals("borrow", text(list.getChildAt(1), R.id.word));

        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("borrow", lastSpoken());

        // Bookmarking borrow's row stores its id 1 and shows the saved toast.
        list.getChildAt(1).findViewById(R.id.favorite_button).performClick();
        assertEquals(context.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(FavoriteStore.getInstance().contains(1));
        FavoriteStore.release();
        // The remove button on borrow's row is tapped three times; only the toasts after the
        // second and third taps are checked.
        list.getChildAt(1).findViewById(R.id.remove_button).performClick();
        // A second tap puts the word back among those to study, a third marks it known again.
        list.getChildAt(1).findViewById(R.id.remove_button).performClick();
        assertEquals(context.getString(R.string.know_saved), ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.remove_button).performClick();
        assertEquals(context.getString(R.string.know_removed), ShadowToast.getTextOfLatestToast());
        // The learned-words list, opened with the legacy list type, must then hold borrow alone.
        Activity known = Screens.start(LearnLevelListActivity.class,
                new Intent(context, LearnLevelListActivity.class).putExtra("type_list", ListTypeDispatcher.LEGACY_EXTRA));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("borrow"), WordListsTest.rows(known));
    }

    @Test
    public void bookmarkViewerGoesThroughTheBookmarks() throws Exception {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> text(card.getWindow().getDecorView(), R.id.textview_main_word).equals("borrow"));
        FavoriteStore store = FavoriteStore.getInstance();
        // Bookmarks borrow (id 1) and kitchen (id 2), with first argument 0 as in the query below.
        store.insert(0, "borrow", 1, 1);
        store.insert(0, "kitchen", 2, 1);
        // This adapter's rows are never drawn in the test, so getView returns null; only its
        // items, keyed by item_id, are used.
        JsonListAdapter bookmarks = new JsonListAdapter("item_id") {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return null;
            }
        };
        // Ordered by position ascending, borrow is at index 0 and kitchen at index 1, which the
        // viewer opened at 0 steps through.
        bookmarks.addAll(store.query(0, "position"), SortOrder.ASC);
        FavoriteStore.release();

        BookmarkShowDialogFragment viewer = BookmarkShowDialogFragment.newInstance(bookmarks, 0);
        viewer.show(card.getSupportFragmentManager(), "bookmarks");
        waitFor(() -> viewer.getView() != null && text(viewer.getView(), R.id.wd_word_text).equals("borrow"));
        // Next and then previous must land back on borrow.
        viewer.getView().findViewById(R.id.next_button).performClick();
        waitFor(() -> text(viewer.getView(), R.id.wd_word_text).equals("kitchen"));
        viewer.getView().findViewById(R.id.prev_button).performClick();
        waitFor(() -> text(viewer.getView(), R.id.wd_word_text).equals("borrow"));

        viewer.getView().findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("borrow", lastSpoken());

        // Recreated by the system (a rotation), the viewer has no list to show, so it closes.
        ActivityController<?> screen = Screens.controllerOf(card);
        // recreate replaces the activity, so the fragment is looked up on screen.get() and not on
        // the old card.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(((MainActivity_) screen.get()).getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }
}
