/*
 * Robolectric tests of the word lists (LearnLevelListActivity) and the word detail
 * (SearchResult2Activity). Marks made on the card, or entries put straight into FavoriteStore,
 * must appear as list rows, and a tapped row opens the word's detail. Other tests cover the
 * no-items view of an empty list and a drag in edit mode whose new order survives reopening.
 * Started intents are only recorded, so each test takes the recorded intent and launches the next
 * screen itself. The polling helper is QuizTest's waitFor.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.layout.ListTypeDispatcher;

@RunWith(RobolectricTestRunner.class)
public class WordListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        Screens.pastTheGuide(context).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static String word(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textview_main_word)).getText().toString();
    }

    /**
     * Starts the card and waits for borrow, so the word with item id 1 is on screen for the
     * bookmark and level clicks.
     */
    private static MainActivity_ card() throws InterruptedException {
        MainActivity_ activity = Screens.start(MainActivity_.class);
        waitFor(() -> word(activity).equals("borrow"));
        return activity;
    }

    /**
     * Reads only the ListView's current child views, the rows laid out on screen, not the whole
     * adapter. It is package-visible for use by other tests.
     */
    static List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.list_view_dragsort);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            words.add(((TextView) view.getChildAt(i).findViewById(R.id.textview_checked_content)).getText().toString());
        }
        return words;
    }

    /**
     * The type is one of the ListTypeDispatcher constants passed as type_list; one idle pass lets
     * posted work run before the rows are read.
     */
    private static Activity openList(int type) {
        Activity list = Screens.start(LearnLevelListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LearnLevelListActivity.class).putExtra("type_list", type));
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void bookmarksFromTheCardListOpenFromItsMenuAndAWordOpensItsDetail() throws Exception {
        MainActivity_ card = card();
        card.findViewById(R.id.button_bookmark_clip).performClick();
        // Item 0 of the list menu is expected to open the favorite list with type_list FAVORITE;
        // the default 0 of getIntExtra makes a missing extra fail the check.
        card.findViewById(R.id.list_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        Intent listIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(LearnLevelListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals(ListTypeDispatcher.FAVORITE, listIntent.getIntExtra("type_list", 0));

        Activity list = Screens.start(LearnLevelListActivity.class, listIntent);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("borrow"), rows(list));
        ListView view = list.findViewById(R.id.list_view_dragsort);
        // Tapping the only row, borrow, is expected to send item_id 1 to the detail screen.
        shadowOf(view).performItemClick(0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, detailIntent.getIntExtra("item_id", 0));

        Activity detail = Screens.start(SearchResult2Activity.class, detailIntent);
        assertEquals("borrow", ((TextView) detail.findViewById(R.id.wd_word_text)).getText().toString());
    }

    @Test
    public void theWordDetailOpensItsExamplesAsTheAutoExpandSettingSays() throws Exception {
        // The returned card is not used; only its start and the wait for borrow run before the
        // detail opens.
        card();
        // kitchen has a picture: its detail opens with the picture's button and the more-detail one.
        Intent detail = new Intent(context, SearchResult2Activity.class).putExtra("item_id", 2);
        // With the default setting the examples start hidden, and the more-detail button reveals
        // them. After setShowAllExplanation(true), a fresh detail shows them at once.
        Activity collapsed = Screens.start(SearchResult2Activity.class, detail);
        assertEquals(View.GONE, collapsed.findViewById(R.id.wd_example_container).getVisibility());
        assertTrue(collapsed.findViewById(R.id.mainImageView_open).isShown());
        assertTrue(collapsed.findViewById(R.id.button_more_detail).isShown());
        collapsed.findViewById(R.id.button_more_detail).performClick();
        assertEquals(View.VISIBLE, collapsed.findViewById(R.id.wd_example_container).getVisibility());
        SettingsHelper.setShowAllExplanation(context, true);
        assertEquals(View.VISIBLE, Screens.start(SearchResult2Activity.class, detail).findViewById(R.id.wd_example_container).getVisibility());
    }

    @Test
    public void learnLevelListsHoldTheWordsMarkedOnTheCard() throws Exception {
        MainActivity_ card = card();
        // Marking borrow uncertain puts it in the uncertain list only; the unknown list stays
        // empty and shows its no-items view.
        card.findViewById(R.id.button_learnlevel_uncertain).performClick();
        assertEquals(List.of("borrow"), rows(openList(ListTypeDispatcher.UNCERTAIN_LEVEL)));
        Activity unknown = openList(ListTypeDispatcher.UNKNOWN_LEVEL);
        assertEquals(List.of(), rows(unknown));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.layout_learnlevellist_noitems).getVisibility());
    }

    @Test
    public void anEmptyListShowsItsNoItemsView() {
        // Nothing has been answered wrongly in a fresh test, so the wrong list is empty.
        Activity wrong = openList(ListTypeDispatcher.WRONG);
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.layout_learnlevellist_noitems).getVisibility());
        assertTrue(rows(wrong).isEmpty());
    }

    @Test
    public void aRowDraggedInEditModeKeepsItsNewPlace() {
        // All three inserts pass 0 as the first argument, yet the list is expected to show them in
        // insertion order.
        FavoriteStore store = FavoriteStore.getInstance();
        store.insert(0, "borrow", 1, 1);
        store.insert(0, "kitchen", 2, 1);
        store.insert(0, "neighbor", 3, 1);
        FavoriteStore.release();
        Activity list = openList(ListTypeDispatcher.FAVORITE);
        assertEquals(List.of("borrow", "kitchen", "neighbor"), rows(list));

        // The drag needs edit mode, which is entered through button_bottom2 before the handle is
        // touched.
        list.findViewById(R.id.button_bottom2).performClick();
        ShadowLooper.idleMainLooper();
        ListView view = list.findViewById(R.id.list_view_dragsort);
        View handle = view.getChildAt(0).findViewById(R.id.dslv_drag_handle);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        view.getLocationInWindow(origin);
        // dispatchTouchEvent on the list takes coordinates relative to the list, so the list's
        // window origin is subtracted from the handle's window position. For example, a 40 × 40
        // handle at window (300, 120) in a list at (0, 100) gives x = 320, y = 40.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Two pixels above the third row's bottom keeps the drop inside the last row rather than
        // below the list.
        float bottom = view.getChildAt(2).getBottom() - 2;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at 0, 10 and 20 ms with an unchanged x, so the gesture is a purely
        // vertical drag of the first row to the end: borrow, kitchen, neighbor becomes kitchen,
        // neighbor, borrow.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, bottom, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("kitchen", "neighbor", "borrow"), rows(list));

        // A newly opened list shows the same order, so the drag was saved and not just drawn.
        assertEquals(List.of("kitchen", "neighbor", "borrow"), rows(openList(ListTypeDispatcher.FAVORITE)));
    }
}
