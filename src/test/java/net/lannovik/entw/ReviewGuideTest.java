/*
 * Hosts DialogReviewGuide on a settings screen 2 and checks that its close button removes it.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lib.wordbit.popup.DialogReviewGuide;
import lib.wordbit.setting.SettingActivity2_;

/** The review guide dialog of the wordbit screens shows over a screen and closes by its button. */
@RunWith(RobolectricTestRunner.class)
public class ReviewGuideTest {
    /**
     * Closes the host screen after the test.
     */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void theGuideClosesByItsButton() {
        SettingActivity2_ screen = Screens.start(SettingActivity2_.class, SettingActivity2_.intent(RuntimeEnvironment.getApplication()));
        DialogReviewGuide guide = new DialogReviewGuide();
        // show commits its fragment transaction asynchronously, so the main looper is idled before
        // the dialog is checked.
        guide.show(screen.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(guide.requireDialog().isShowing());
        guide.binding.btnClose.performClick();
        ShadowLooper.idleMainLooper();
        // Once the close click has run, the fragment is no longer added to the host.
        assertFalse(guide.isAdded());
    }
}
