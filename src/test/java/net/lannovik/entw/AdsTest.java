/*
 * Robolectric tests of the briefing screen's ads. Each test opens BriefingActivity with one
 * article while a NewsServer answers the briefing news request, then checks what the ad layout,
 * the ad dialogs and the logs show. StandInAds.failNextLoad makes the next ad load end with the
 * given message, and the debug ad picker preference chooses which network serves the ad. Banners
 * are checked in the bottom ad_layout. A native ad opened from delivery shows in a dialog, and its
 * close finishes the screen with delivery_done. An AdmobUnit interstitial is followed through its
 * preload, show and close callbacks. waitFor comes from QuizTest.
 */
package net.lannovik.entw;

import static net.lannovik.entw.QuizTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;

import android.preference.PreferenceManager;

import lib.page.core.ad.DebugAdPickerBottomSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.StandInAds;
import lib.core.util.PrefUtil;
import lib.page.core.ad.interstitial.AdmobUnit;
import lib.page.core.briefing.BriefingActivity;
import lib.page.core.briefing.BriefingArticle;
import server.NewsServer;

/** The briefing's ads through the ad wrappers, on the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NewsServer news;

    @Before
    public void startServer() throws Exception {
        // The server listens on the port of briefing_news_url, so the screen's news request
        // reaches it, and it answers from the stubs file.
        news = new NewsServer(new File("stubs/server/briefing-news.json"),
                Uri.parse(context.getString(R.string.briefing_news_url)).getPort());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        // Compose's one UI dispatcher outlives the test: what it has posted runs before the looper is reset.
        ShadowLooper.idleMainLooper();
        // The server is stopped only after the screens are closed and the looper has run their
        // posted work.
        news.stop();
    }

    /**
     * Starts the screen with one article in the "articles" extra, then runs the main-looper tasks
     * due within the next 50 ms. The caller's intent is only retargeted with setClass, so extras
     * such as from_delivery are kept.
     */
    private BriefingActivity open(Intent intent) {
        ArrayList<BriefingArticle> articles = new ArrayList<>(Collections.singletonList(new BriefingArticle("night-1",
                "owls.example", "Night owls study better after a short walk", "", "", "",
                Collections.singletonList("study"), Collections.emptyList(), false)));
        BriefingActivity screen = Screens.start(BriefingActivity.class,
                intent.setClass(context, BriefingActivity.class).putParcelableArrayListExtra("articles", articles));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return screen;
    }

    /**
     * Searches depth-first for the first TextView whose text has exactly these characters, and
     * returns null when the subtree holds none. contentEquals compares characters, so a styled
     * CharSequence still matches.
     */
    static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBottomBannerIsTheAdmobBannerOfItsUnit() throws Exception {
        BriefingActivity screen = open(new Intent());
        ViewGroup adLayout = screen.findViewById(R.id.ad_layout);
        // The banner's label carries the unit key from admob_banner_key, and waiting for it means
        // the load has finished. By then the banner is the layout's first child, tagged "admob".
        waitFor(() -> text(adLayout, "Ad · banner " + context.getString(R.string.admob_banner_key)) != null);
        AdView banner = (AdView) adLayout.getChildAt(0);
        assertEquals("admob", banner.getTag(R.id.adview_type_tag));
    }

    @Test
    public void theDebugAdPickersYandexChoiceLoadsTheYandexBannerAndAFailedOneLeaves() throws Exception {
        // Setting the picker's NETWORK_KEY to "yandex" makes the banner the one labelled with the
        // demo-banner-yandex unit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DebugAdPickerBottomSheet.NETWORK_KEY, "yandex").commit();
        ViewGroup adLayout = open(new Intent()).findViewById(R.id.ad_layout);
        waitFor(() -> text(adLayout, "Ad · Yandex banner demo-banner-yandex") != null);
        // The first screen is closed before the second open, which meets a failed load. That
        // failure shows only as a line in the CLog log, and the layout is left with no child.
        Screens.closeAll();

        StandInAds.failNextLoad("no fill");
        ViewGroup failed = open(new Intent()).findViewById(R.id.ad_layout);
        waitFor(() -> ShadowLog.getLogsForTag("CLog").stream().anyMatch(log -> log.msg.equals("yandex_new_banner failed: no fill")));
        assertEquals(0, failed.getChildCount());
    }

    @Test
    public void aRejectedBannerLeavesTheLayoutAndIsRecorded() throws Exception {
        // A 403 failure is recorded through Crashlytics, seen here as a log under that tag. The
        // recorded message starts with the status and the admob_banner_key unit, and no banner
        // view stays in the layout.
        StandInAds.failNextLoad("HttpError(responseCode=403, body=unit rejected)");
        BriefingActivity screen = open(new Intent());
        ViewGroup adLayout = screen.findViewById(R.id.ad_layout);
        waitFor(() -> ShadowLog.getLogsForTag("FirebaseCrashlytics").size() > 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, adLayout.getChildCount());
        String recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable.getMessage();
        assertTrue(recorded, recorded.startsWith("[HTTP 403] adUnitId: " + context.getString(R.string.admob_banner_key)));
    }

    @Test
    public void theDeliveryNativeAdShowsAndItsCloseFinishesTheScreen() {
        // With from_delivery set, showNewsFullAd shows a native ad in a dialog. The screen stays
        // open until the dialog's enabled ad_close is tapped, which finishes it with delivery_done
        // true in its result.
        BriefingActivity screen = open(new Intent().putExtra("from_delivery", true));
        screen.showNewsFullAd();
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        View adView = ad.getWindow().getDecorView();
        assertNotNull(text(adView, "Ad · native ca-app-pub-3940256099942544/1044960115"));
        assertFalse(screen.isFinishing());
        Button close = adView.findViewById(R.id.ad_close);
        assertTrue(close.isEnabled());
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("delivery_done", false));
    }

    @Test
    public void aDeliveryNativeAdThatFailedToLoadFinishesAtOnce() {
        // When the native ad's load fails, showNewsFullAd finishes the screen at once: no looper
        // idling is needed, and no dialog is shown.
        StandInAds.failNextLoad("HttpError(responseCode=500)");
        BriefingActivity screen = open(new Intent().putExtra("from_delivery", true));
        screen.showNewsFullAd();
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDeliveryNativeAdRunsThroughLorreraWhenThePickerPicksItAndItsCloseFinishesTheScreen() {
        // With "lorrera" in PrefUtil's debug_ad_picker_network, the native ad's label is found
        // under view_root in the dialog, and closing the ad finishes the screen as on the default
        // network.
        PrefUtil.putString("debug_ad_picker_network", "lorrera");
        BriefingActivity screen = open(new Intent().putExtra("from_delivery", true));
        screen.showNewsFullAd();
        ShadowLooper.idleMainLooper();
        View adView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(text(adView.findViewById(R.id.view_root), "Ad · native YOUR_LORRERA_UNIT_ID"));
        adView.findViewById(R.id.ad_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("delivery_done", false));
    }

    @Test
    public void aLorreraDeliveryNativeAdThatFailedToLoadFinishesAtOnce() {
        // A failed load on the "lorrera" choice takes the same path: the screen finishes at once
        // and no dialog appears.
        PrefUtil.putString("debug_ad_picker_network", "lorrera");
        StandInAds.failNextLoad("no fill");
        BriefingActivity screen = open(new Intent().putExtra("from_delivery", true));
        screen.showNewsFullAd();
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPreloadedInterstitialShowsAndReportsItsClose() {
        BriefingActivity screen = open(new Intent());
        List<String> events = new ArrayList<>();
        // An anonymous AdmobUnit records its callbacks in order. preload followed by an idle gives
        // "prepared", and show then returns true. The dialog's Close adds "closed", after which
        // getLoadedAd is null.
        AdmobUnit unit = new AdmobUnit(screen, "briefing", "interstitial-1") {
            @Override
            public void onAdPrepared() {
                events.add("prepared");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        };
        unit.preload();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("prepared"), events);
        assertTrue(unit.show());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(text(ad.getWindow().getDecorView(), "Ad · interstitial interstitial-1"));
        text(ad.getWindow().getDecorView(), "Close").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("prepared", "closed"), events);
        assertNull(unit.getLoadedAd());
    }
}
