/*
 * Exercises the lock-screen flow. LockScreenService runs in the foreground, and a screen-on
 * broadcast then opens the main card, whose window shows over the keyguard. Further tests cover
 * the pause timer kept in default preferences, the restart broadcast sent when the service is
 * destroyed, the native ad dialog, and the ScreenOnOffReceiver from lib.wordbit.monitoring, which
 * must start nothing. The @Before commit keeps the card from diverting to the guide. screenOn
 * reports what a screen-on started, so tests compare a class name or null.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import net.lannovik.dialog.NativeAdDialogFragment;
import net.lannovik.receiver.RestartReceiver;
import net.lannovik.service.LockScreenService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheGuide() {
        // Without these settings MainActivity_ would hand off to the guide and finish, as
        // GuideTest shows, so every card check here depends on this commit.
        Screens.pastTheGuide(app).commit();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Sends screen-on to the app and drains the looper so receivers run. It returns the class of
     * the activity started in response, or null if none was started. Each started intent is
     * consumed when read, so back-to-back calls only see new starts.
     */
    private String screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theServiceRunsInTheForegroundAndScreenOnOpensTheCard() throws Exception {
        // startCommand passes flags 0 and start id 1.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        // The foreground type is read from the package manager's entry for the service, not from
        // the running instance.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, LockScreenService.class), 0).getForegroundServiceType());
        assertEquals(MainActivity_.class.getName(), screenOn());
        // The card is built on its own here. Masking isolates the show-when-locked bit from the
        // window's other flags.
        int flags = Robolectric.buildActivity(MainActivity_.class).setup().get().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Test
    public void thePauseTimerKeepsTheCardAway() {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // An expiry one hour (3,600,000 ms) ahead keeps a screen-on from opening the card.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("setting_onscreen_expire_time_stamp", System.currentTimeMillis() + 3_600_000L).commit();
        assertNull(screenOn());

        // Resetting the expiry to 0 and setting a 9-minute timeout lets one screen-on open the
        // card, while the screen-on right after it opens nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("setting_onscreen_expire_time_stamp", 0L)
                .putInt("setting_onscreen_timeout_minute", 9).commit();
        assertEquals(MainActivity_.class.getName(), screenOn());
        assertNull(screenOn());
    }

    @Test
    public void aDestroyedServiceIsStartedAgainAndTheAppStartsIt() throws Exception {
        // The service is destroyed without ever being started. The last broadcast the app sent
        // must be the restart action, and handing that intent to RestartReceiver directly starts
        // the service again. Opening the main screen also starts the service.
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
        controller.destroy();
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("RestartReceiver.restart.lockscreen", restart.getAction());
        new RestartReceiver().onReceive(app, restart);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Screens.start(MainActivity_.class);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theAdDialogEnablesCloseOnceTheAdLoads() throws Exception {
        MainActivity_ card = Screens.start(MainActivity_.class);
        // Waiting for the first word ensures the card has finished loading before the dialog is
        // shown over it.
        waitFor(() -> "borrow".equals(((TextView) card.findViewById(R.id.textview_main_word)).getText().toString()));
        NativeAdDialogFragment ad = NativeAdDialogFragment.newInstance();
        ad.showDialog(card.getSupportFragmentManager());
        // Applying the show transaction at once lets the preference and the dialog's view be
        // checked straight away.
        card.getSupportFragmentManager().executePendingTransactions();
        // While the dialog is up, ad_showing is true in default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ad_showing", false));
        ShadowLooper.idleMainLooper();
        // After the looper drains, the ad has loaded and the close button is enabled; clicking it
        // removes the dialog.
        assertTrue(ad.getView().findViewById(R.id.ad_close).isEnabled());
        ad.getView().findViewById(R.id.ad_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ad.isAdded());

        // The next ad load fails, and that dialog removes itself with no click.
        NativeExpressAdView.failNextLoad();
        NativeAdDialogFragment failing = NativeAdDialogFragment.newInstance();
        failing.showDialog(card.getSupportFragmentManager());
        card.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertFalse(failing.isAdded());
    }

    @Test
    public void theOtherVersionsScreenReceiverWaitsForTheLicenceAgreement() throws Exception {
        Screens.start(MainActivity_.class);
        // Waits until ThemeManager holds a cached item, then clears recorded starts so that only
        // the receiver's own starts could show up afterwards.
        waitFor(() -> alib.wordcommon.theme.ThemeManager.cachedItem != null);
        shadowOf(app).clearNextStartedActivities();
        new lib.wordbit.monitoring.ScreenOnOffReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
