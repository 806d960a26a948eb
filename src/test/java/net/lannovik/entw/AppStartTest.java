/*
 * Checks that the package's launcher intent targets MainActivity_, then starts that class with the
 * intent. It then expects the activity to stay open, to be the object AppState.getInstance
 * returns, and to carry the blue main theme. Screens.closeAll in the @After shuts whatever was
 * started, so the next test begins with no screens open.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }


    @Test
    public void launcherOpensMainActivity() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The guide setting is written before the launch so that the activity reads the new value
        // while it starts.
        alib.wordcommon.data.SettingsHelper.setGuideEnabled(context, false);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity_.class.getName(), launch.getComponent().getClassName());

        Activity activity = Screens.start(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Idling the main looper runs the work the activity posted during start before its state
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertSame(activity, AppState.getInstance());
        assertEquals("AppTheme.Main.blue", AppState.getInstance().getThemeName());
    }
}
