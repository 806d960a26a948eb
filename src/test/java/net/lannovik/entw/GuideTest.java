/*
 * Checks the first-run guide, starting with no guide setting written. The main screen first hands
 * off to GuideActivity and finishes itself. The guide's prev and next buttons move a seven-page
 * ViewPager. Its close button finishes the guide, starts the main screen and turns the guide
 * setting off, so a later launch of the main screen stays open. The page button on the last page
 * also finishes the guide.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alib.wordcommon.data.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Runs after every test so that activities started in one test do not carry over into the
     * next.
     */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }


    @Test
    public void firstLaunchShowsGuideWhichClosesToTheMainScreenOnce() {
        MainActivity_ first = Screens.start(MainActivity_.class);
        // The main screen does not stay up on first launch; the intent it fires is read as the
        // next started activity.
        Intent guideIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Starting the guide with the captured intent replays the launch that the main screen
        // asked for.
        GuideActivity guide = Screens.start(GuideActivity.class, guideIntent);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // On page 0 there is nothing to go back to, so prev starts hidden; after one next it must
        // be visible.
        assertEquals(View.GONE, guide.findViewById(R.id.guide_prev).getVisibility());

        guide.findViewById(R.id.guide_next).performClick();
        // Draining the main looper lets any posted page change settle before the pager position is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_prev).getVisibility());
        guide.findViewById(R.id.guide_prev).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        guide.findViewById(R.id.guide_close).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // This setting is why the second launch of the main screen below no longer finishes
        // itself.
        assertFalse(SettingsHelper.isGuideEnabled(RuntimeEnvironment.getApplication()));

        MainActivity_ second = Screens.start(MainActivity_.class);
        assertFalse(second.isFinishing());
    }

    @Test
    public void lastPageHidesNextAndItsButtonFinishesTheGuide() {
        GuideActivity guide = Screens.start(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        // Eight clicks against seven pages (indices 0 to 6) check that next stops at the last page
        // instead of moving past it.
        for (int i = 0; i < 8; i++) {
            guide.findViewById(R.id.guide_next).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_next).getVisibility());
        View pageButton = null;
        // ViewPager also keeps neighbouring pages as children, so the button is taken from the
        // child that is actually on screen, not from the first match.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_tutorial);
            if (button != null && button.isShown()) pageButton = button;
        }
        pageButton.performClick();
        assertTrue(guide.isFinishing());
    }
}
