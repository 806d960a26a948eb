/*
 * Drives the main card's search drawer against a local SearchServer listening on the port of the
 * app's search URL. Each test commits the past-guide preferences, gets a fresh server, opens the
 * drawer and types or submits queries. settle then runs both wall time and the main looper's clock
 * until list counts, visibilities or toasts reach the expected state. Two tests stop the server to
 * exercise failures, and stopServer closes the screens and stops whatever server the field still
 * holds.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken from the app's own search URL, so the local servers bind where the app sends its
     * requests.
     */
    private final int port = Uri.parse(context.getString(R.string.search_server_url)).getPort();
    private SearchServer server;

    @Before
    public void startServer() throws Exception {
        Screens.pastTheGuide(context).commit();
        server = new SearchServer(context, port);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        // The field is null after aFailedRequestShowsTheResultAreaWithNoItems, which stops and
        // clears it itself.
        if (server != null) server.stop();
    }

    /** Lets the clock and the network run until the condition holds. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Unlike waitFor, each round advances the main looper's clock by 50 ms, so tasks posted
        // with a delay also run. 100 rounds give about 2 s of real time and 5 s of looper time;
        // for example, a task posted 120 ms ahead runs in the third round.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int rows(Activity activity, int list) {
        // Counts adapter items, not drawn child views, so rows off screen count too.
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static MainActivity_ openDrawer() throws InterruptedException {
        MainActivity_ card = Screens.start(MainActivity_.class);
        waitFor(() -> "borrow".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        card.findViewById(R.id.button_search).performClick();
        settle(() -> ((DrawerLayout) card.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        return card;
    }

    private static void search(Activity activity, String query) {
        EditText input = activity.findViewById(R.id.search_text);
        input.setText(query);
        // Fires the keyboard's search action, which is how a search is submitted here.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void typingSuggestsWordsAndASearchedWordOpensItsDetail() throws Exception {
        MainActivity_ card = openDrawer();
        ((EditText) card.findViewById(R.id.search_text)).setText("b");
        // Typing alone, with no search action, must bring three suggestions.
        settle(() -> rows(card, R.id.search_auto_listview) == 3);
        assertEquals(View.VISIBLE, card.findViewById(R.id.search_auto_layout).getVisibility());

        search(card, "borrow");
        settle(() -> rows(card, R.id.search_result_listview) == 1);
        ListView results = card.findViewById(R.id.search_result_listview);
        // The first row is built straight from the adapter, so the check does not depend on the
        // list having laid out its children.
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("borrow", ((TextView) row.findViewById(R.id.search_row_word)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(card).getNextStartedActivity();
        assertEquals(SearchResult2Activity.class.getName(), detail.getComponent().getClassName());
        // The detail intent is started through Screens so it closes after the test.
        Activity shown = Screens.start(SearchResult2Activity.class, detail);
        assertEquals("borrow", ((TextView) shown.findViewById(R.id.wd_word_text)).getText().toString());
    }

    /** The examples search finds the 11 words whose examples hold "you", not the 23 whose data holds it anywhere. */
    @Test
    public void examplesResultsComeInPagesAsTheListScrolls() throws Exception {
        MainActivity_ card = openDrawer();
        card.findViewById(R.id.menu2).performClick();
        search(card, "you");
        // The first page holds PAGE_SIZE rows while the total reads 11; selecting the page's last
        // row must load the rest.
        settle(() -> rows(card, R.id.search_result_listview) == SearchServer.PAGE_SIZE);
        assertEquals(context.getString(R.string.drawer_count_format, 11),
                ((TextView) card.findViewById(R.id.search_result_total_text)).getText().toString());
        ListView results = card.findViewById(R.id.search_result_listview);
        results.setSelection(SearchServer.PAGE_SIZE - 1);
        settle(() -> rows(card, R.id.search_result_listview) == 11);
    }

    @Test
    public void searchesAreKeptInTheHistoryUntilCleared() throws Exception {
        MainActivity_ card = openDrawer();
        search(card, "kitchen");
        settle(() -> rows(card, R.id.search_result_listview) == 1);
        settle(() -> rows(card, R.id.search_recent_listview) == 2);
        card.findViewById(R.id.search_whole_delete_layout).performClick();
        settle(() -> rows(card, R.id.search_recent_listview) == 1);
    }

    @Test
    public void afterASearchTheServerDidNotAnswerTypingSuggestsWordsAgain() throws Exception {
        MainActivity_ card = openDrawer();
        server.stop();
        search(card, "borrow");
        settle(() -> context.getString(R.string.send_report_error).equals(ShadowToast.getTextOfLatestToast()));
        // A new server on the same port; suggestions must work again after the failed search.
        server = new SearchServer(context, port);
        ((EditText) card.findViewById(R.id.search_text)).setText("b");
        settle(() -> rows(card, R.id.search_auto_listview) == 3);
    }

    @Test
    public void aFailedRequestShowsTheResultAreaWithNoItems() throws Exception {
        server.stop();
        server = null;
        // Answers every path with status 200 and a body that is not JSON, so the request succeeds
        // but cannot be parsed.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "not json".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            MainActivity_ card = openDrawer();
            search(card, "borrow");
            settle(() -> card.findViewById(R.id.search_nocontents_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, card.findViewById(R.id.search_result_layout).getVisibility());
            assertEquals(0, rows(card, R.id.search_result_listview));
        } finally {
            // Stopped with no delay so the port is free for the next test.
            broken.stop(0);
        }
    }
}
