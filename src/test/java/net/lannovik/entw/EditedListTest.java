/*
 * Opens the edited-list screen and its popups straight from intents, with edit_level choosing
 * between the ListTypeDispatcher.WRONG and FAVORITE lists. The bookmark and wrong-answer stores
 * are filled the way the app fills them. List tests read rows from the RecyclerView's attached
 * children after idling the looper and remove rows through their remove buttons. They check that
 * removals reach the store only on OK and that Cancel restores them. Popup tests check the shown
 * word, the previous/next limits and the bookmark toggle, and the review popup's title, button and
 * broadcast for each notification type and setting.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.theme.ThemeManager;
import lib.page.core.BaseApplication2;
import lib.wordbit.data.user.DateReview;
import lib.wordbit.editedlist.ContentPopupActivity_;
import lib.wordbit.editedlist.EditedListActivity_;
import lib.wordbit.editedlist.ReviewPopupActivity;
import lib.core.util.PrefUtil;

/** The other version's edited lists and item popups, opened from their intents on the main app's bookmarks and wrong answers. */
@RunWith(RobolectricTestRunner.class)
public class EditedListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        // Every test starts with the guide marked as seen.
        Screens.pastTheGuide(context).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Bookmarks the words as the word card does. */
    private void bookmark(int... itemIds) {
        for (int id : itemIds) {
            // The callback does nothing; the result of the toggle is checked later through
            // FavoriteStore.
            ThemeManager.toggleBookmark(context, ThemeManager.getWordDatabase(context).getItemById(id).item, (added, result) -> { });
        }
    }

    private static EditedListActivity_ openList(int level) {
        return Screens.start(EditedListActivity_.class,
                EditedListActivity_.intent(RuntimeEnvironment.getApplication()).extra("edit_level", level).get());
    }

    /**
     * Only the children currently attached to the RecyclerView are read, so this returns the
     * laid-out rows, not the whole adapter.
     */
    private static List<String> rows(EditedListActivity_ screen) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.list_content);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_checked_content)).getText().toString());
        }
        return words;
    }

    private static void removeRow(EditedListActivity_ screen, int index) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.list_content);
        // The index counts attached children, so after index 0 is removed the next row moves to 0;
        // that is why tests remove index 0 twice.
        list.getChildAt(index).findViewById(R.id.dslv_click_remove).performClick();
    }

    @Test
    public void wrongAnswersOfTheQuizAreListedAndEditDeletesTheRemovedOnOk() throws Exception {
        // Quiz study mode lets QuizTest start a quiz and answer it.
        Screens.pastTheGuide(context).putString("setting_study_mode", "quiz").commit();
        MainActivity_ quiz = QuizTest.startQuiz();
        // Picks whichever choice is not "borrow", so item 1 is answered wrong; "kitchen" is then
        // inserted directly as item 2.
        QuizTest.answer(quiz, QuizTest.choices(quiz).indexOf(QuizTest.BORROW) == 0 ? 1 : 0);
        WrongAnswerStore.getInstance().insert(0, "kitchen", 2, 1);

        EditedListActivity_ screen = openList(ListTypeDispatcher.WRONG);
        assertEquals("Wrong answers", ((TextView) screen.findViewById(R.id.title_header)).getText().toString());
        assertEquals(List.of("borrow", "kitchen"), rows(screen));

        screen.findViewById(R.id.button_edit).performClick();
        // In edit mode a removal only drops the row from the list; the store still holds item 1
        // until OK is pressed.
        removeRow(screen, 0);
        assertEquals(List.of("kitchen"), rows(screen));
        assertTrue(WrongAnswerStore.getInstance().contains(1));
        screen.findViewById(R.id.button_ok).performClick();
        assertFalse(WrongAnswerStore.getInstance().contains(1));
        assertTrue(WrongAnswerStore.getInstance().contains(2));
        // After the first OK the screen leaves edit mode and hides Cancel, and the second OK
        // finishes the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.button_cancel).getVisibility());
        screen.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelBringsTheRemovedWordsBack() {
        bookmark(1, 2);
        EditedListActivity_ screen = openList(ListTypeDispatcher.FAVORITE);
        assertEquals("Bookmarks", ((TextView) screen.findViewById(R.id.title_header)).getText().toString());
        screen.findViewById(R.id.button_edit).performClick();
        removeRow(screen, 0);
        removeRow(screen, 0);
        // With both rows removed, the empty view shows before anything is saved.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_no_item).getVisibility());
        screen.findViewById(R.id.button_cancel).performClick();
        assertEquals(List.of("borrow", "kitchen"), rows(screen));
        // Cancel puts the rows back, and the store still holds both bookmarks.
        assertEquals(2, FavoriteStore.getInstance().getCount().intValue());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_edit).getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheListOnceConfirmed() {
        bookmark(1, 2, 3);
        EditedListActivity_ screen = openList(ListTypeDispatcher.FAVORITE);
        screen.findViewById(R.id.button_edit).performClick();
        screen.findViewById(R.id.button_delete_all).performClick();
        // Cancelling the confirm dialog deletes nothing; only btn_done empties the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, FavoriteStore.getInstance().getCount().intValue());
        screen.findViewById(R.id.button_delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        assertEquals(0, FavoriteStore.getInstance().getCount().intValue());
        assertTrue(rows(screen).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_no_item).getVisibility());
        // With no rows left, the edit button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.button_edit).getVisibility());
    }

    /** The heading of the word the popup shows. */
    private static String word(Activity popup) {
        LinearLayout container = popup.findViewById(R.id.container_word);
        // The word is the first child of container_word.
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void contentPopupMovesThroughTheBookmarksAndBookmarksTheWordInView() throws Exception {
        bookmark(1, 2, 3);
        // item_id 2 opens at "kitchen", the middle of the three bookmarks, so the test can move in
        // both directions.
        ContentPopupActivity_ popup = Screens.start(ContentPopupActivity_.class, ContentPopupActivity_.intent(context)
                .extra("edit_level", ListTypeDispatcher.FAVORITE).extra("item_id", 2).get());
        assertEquals("kitchen", word(popup));
        View bookmark = popup.findViewById(R.id.button_favorite);
        // The bookmark state arrives asynchronously, hence the wait before it is relied on.
        QuizTest.waitFor(bookmark::isSelected);
        // The word shows under its picture without a scroll.
        ImageView picture = (ImageView) ((LinearLayout) popup.findViewById(R.id.container_word_image)).getChildAt(0);
        QuizTest.waitFor(() -> picture.getDrawable() != null);
        // getLocalVisibleRect returns true only when part of the heading lies inside the visible
        // area.
        assertTrue(((LinearLayout) popup.findViewById(R.id.container_word)).getChildAt(0).getLocalVisibleRect(new Rect()));
        popup.findViewById(R.id.button_prev).performClick();
        assertEquals("borrow", word(popup));
        // The previous button is disabled at the first bookmark, and the next button at the last.
        assertFalse(popup.findViewById(R.id.button_prev).isEnabled());
        popup.findViewById(R.id.button_next).performClick();
        popup.findViewById(R.id.button_next).performClick();
        assertEquals("neighbor", word(popup));
        assertFalse(popup.findViewById(R.id.button_next).isEnabled());
        // Each move reads the bookmark of the word in view in the background: those reads land first.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // Each tap flips both the button's selection and the store's entry for word 3, "neighbor".
        bookmark.performClick();
        QuizTest.waitFor(() -> !bookmark.isSelected() && !FavoriteStore.getInstance().contains(3));
        bookmark.performClick();
        QuizTest.waitFor(() -> bookmark.isSelected() && FavoriteStore.getInstance().contains(3));
        popup.findViewById(R.id.button_close).performClick();
        assertTrue(popup.isFinishing());
    }

    private Intent review(int type) {
        // Every review intent uses the wrong-answer list and differs only in noti_type.
        return new Intent(context, ReviewPopupActivity.class).putExtra("edit_level", ListTypeDispatcher.WRONG).putExtra("noti_type", type);
    }

    /**
     * Looks for ACTION_REVIEW_POPUP among every broadcast the app has sent during the test.
     */
    private boolean reviewBroadcast() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> BaseApplication2.ACTION_REVIEW_POPUP.equals(intent.getAction()));
    }

    @Test
    public void reviewPopupTitlesItsReviewOnTheWrongAnswers() {
        WrongAnswerStore.getInstance().insert(0, "kitchen", 2, 1);
        // The week type gives the popup the title "This week's words" and a "Continue" button, and
        // the popup sends the review broadcast.
        ReviewPopupActivity popup = Screens.start(ReviewPopupActivity.class, review(DateReview.INSTANCE.weekType()));
        assertEquals("This week's words", text(popup, R.id.title));
        assertEquals("Continue", text(popup, R.id.button_close));
        assertEquals("kitchen", word(popup));
        assertTrue(reviewBroadcast());
        popup.findViewById(R.id.button_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theUnknownAndUncertainOriginTitlesTheReviewOverItsType() {
        ReviewPopupActivity popup = Screens.start(ReviewPopupActivity.class,
                review(DateReview.INSTANCE.todayType()).putExtra("noti_origin", true));
        // noti_origin set to true gives the title "Don't know and uncertain" instead of the one
        // for the today type.
        assertEquals("Don't know and uncertain", text(popup, R.id.title));
    }

    @Test
    public void withReviewNotificationsOffThePopupTellsNoReview() {
        // With review notifications turned off, the popup shows the "Wrong answers" title and a
        // "Close" button, and sends no review broadcast.
        PrefUtil.putBoolean("setting_review_noti_enabled", false);
        ReviewPopupActivity popup = Screens.start(ReviewPopupActivity.class, review(DateReview.INSTANCE.todayType()));
        assertEquals("Wrong answers", text(popup, R.id.title));
        assertEquals("Close", text(popup, R.id.button_close));
        assertFalse(reviewBroadcast());
    }
}
