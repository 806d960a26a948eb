/*
 * Tests BriefingActivity, a Compose screen, by walking its semantics tree through
 * Screens.composeNodes. It finds nodes by their exact text, invokes their OnClick actions and then
 * idles the looper so Compose recomposes. Articles come either from a NewsServer that serves
 * stubs/server/briefing-news.json on the port of briefing_news_url, or from an "articles" extra.
 * The callbacks on BriefingActivity.Companion are static, so tests set them, and the @After clears
 * the related-question one.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import lib.page.core.briefing.BriefingActivity;
import lib.page.core.briefing.BriefingArticle;
import lib.page.core.briefing.NewsCollectionResolver;
import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class BriefingTest {
    /**
     * The related question of the one-article fixture; the "Ask AI: " node text is built from it.
     */
    private static final String QUESTION = "What does 'night owl' mean?";
    private final Context context = RuntimeEnvironment.getApplication();
    private NewsServer news;

    @Before
    public void startServer() throws Exception {
        news = new NewsServer(new File("stubs/server/briefing-news.json"),
                Uri.parse(context.getString(R.string.briefing_news_url)).getPort());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        // Compose's one UI dispatcher outlives the test: what it has posted runs before the looper is reset.
        ShadowLooper.idleMainLooper();
        news.stop();
        BriefingActivity.Companion.setOnRelatedQuestionClick(null);
    }

    /**
     * Returns the first node whose text matches exactly, or null when none does; callers use null
     * to check that a text is absent.
     */
    private static SemanticsNode node(Activity screen, String text) {
        for (SemanticsNode node : Screens.composeNodes(screen.getWindow().getDecorView())) {
            if (Screens.composeText(node).equals(text)) return node;
        }
        return null;
    }

    /** Runs the main looper past the next frames, where Compose recomposes. */
    private static void nextFrames() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Clicks the node, or the clickable that holds it (a button around its icon). */
    private static void click(SemanticsNode node) {
        while (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) node = node.getParent();
        ((Function0<?>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
        // Compose applies the click's effect only when the looper advances, so checks made right
        // after click see the new state.
        nextFrames();
    }

    private BriefingActivity open(Intent intent) {
        // setClass fills in the component on the caller's intent, so tests only pass extras.
        BriefingActivity screen = Screens.start(BriefingActivity.class, intent.setClass(context, BriefingActivity.class));
        nextFrames();
        return screen;
    }

    private static ArrayList<BriefingArticle> oneArticle() {
        // The id "night-1" and the domain "owls.example" are what the related-question callback
        // receives, as the last test asserts.
        return new ArrayList<>(Collections.singletonList(new BriefingArticle("night-1", "owls.example",
                "Night owls study better after a short walk", "", "", "", Collections.singletonList("study"),
                Collections.singletonList(QUESTION), false)));
    }

    @Test
    public void showsTheArticlesServedForTheAppsCollection() throws Exception {
        // With page_size 2, the test expects the count node "2" and the library article, while the
        // Marathon headline stays absent.
        BriefingActivity screen = open(new Intent().putExtra("page_size", 2));
        // The articles arrive asynchronously, so each poll advances the frames before looking for
        // the headline.
        waitFor(() -> {
            nextFrames();
            return node(screen, "City library opens a night reading room") != null;
        });
        assertNotNull(node(screen, "2"));
        assertNotNull(node(screen, "#library"));
        assertNull(node(screen, "Marathon runners face a cold and windy start"));
    }

    @Test
    public void theCollectionIsTheOneOfTheAppsPackage() {
        // The app's package maps to "english-words", and a package the resolver doesn't know gives
        // null.
        assertEquals("english-words", NewsCollectionResolver.INSTANCE.resolveCollection(context.getPackageName()));
        assertNull(NewsCollectionResolver.INSTANCE.resolveCollection("com.example.otherapp"));
    }

    @Test
    public void deliveryBackShowsTheAdAndFinishesDoneWhenItCloses() {
        List<String> timesClicked = new ArrayList<>();
        // The handler records the time it is given and returns Unit.INSTANCE, because the Kotlin
        // function type requires a value.
        BriefingActivity.Companion.setOnTimeClick((time, fragments, owner) -> {
            timesClicked.add(time);
            return Unit.INSTANCE;
        });
        BriefingActivity screen = open(new Intent().putExtra("from_delivery", true).putExtra("time", "08:30")
                .putParcelableArrayListExtra("articles", oneArticle()));
        click(node(screen, "08:30"));
        assertEquals(Collections.singletonList("08:30"), timesClicked);
        // Calling onTimeChanged directly updates the shown time to 09:15 once the next frames run.
        BriefingActivity.Companion.getOnTimeChanged().invoke("09:15");
        nextFrames();
        assertNotNull(node(screen, "09:15"));

        // With from_delivery set, Back first shows an ad dialog and leaves the screen open. Only
        // closing the ad finishes the screen, with RESULT_OK and delivery_done set to true.
        click(node(screen, "Back"));
        assertFalse(screen.isFinishing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        closeButton(ad.getWindow().getDecorView()).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("delivery_done", false));
    }

    /**
     * Depth-first search for the first Button in the view tree, which the test presses as the ad's
     * close button; it returns null when there is none.
     */
    private static Button closeButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = closeButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }

    @Test
    public void askAiGoesToTheReceiverThenTheCallbackThenTheAiChat() {
        List<String> received = new ArrayList<>();
        // A ResultReceiver with a null handler delivers on the sending thread, so the entry is
        // recorded before click returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                received.add("receiver " + data.getString("question"));
            }
        };
        BriefingActivity.Companion.setOnRelatedQuestionClick((activity, question, id, domain) -> {
            received.add("callback " + question + " " + id + " " + domain);
            return Unit.INSTANCE;
        });
        String ask = "Ask AI: " + QUESTION;

        // With a receiver extra, only the receiver hears the question, even though the callback is
        // also set.
        BriefingActivity withReceiver = open(new Intent().putExtra("articles", oneArticle()).putExtra("receiver", receiver));
        click(node(withReceiver, ask));
        assertEquals(Collections.singletonList("receiver " + QUESTION), received);

        received.clear();
        BriefingActivity withCallback = open(new Intent().putExtra("articles", oneArticle()));
        click(node(withCallback, ask));
        assertEquals(Collections.singletonList("callback " + QUESTION + " night-1 owls.example"), received);
        // Without a receiver, the callback gets the question, id and domain, and no activity
        // starts.
        assertNull(shadowOf(withCallback).getNextStartedActivity());

        // With neither a receiver nor a callback, the screen starts an ACTION_AI_CHAT intent that
        // carries the question.
        BriefingActivity.Companion.setOnRelatedQuestionClick(null);
        BriefingActivity alone = open(new Intent().putExtra("articles", oneArticle()));
        click(node(alone, ask));
        Intent chat = shadowOf(alone).getNextStartedActivity();
        assertEquals(BriefingActivity.ACTION_AI_CHAT, chat.getAction());
        assertEquals(QUESTION, chat.getStringExtra("question"));
    }
}
