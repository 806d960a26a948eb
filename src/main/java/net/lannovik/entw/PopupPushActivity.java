/*
 * Shows a pop-up for a push message over the lock screen, using a WLLayoutPopupPush fed by the
 * ResultData parcelable inside the intent's bundle extra. The activity supplies the layout's
 * callback: a PushMessage database, the media player, two button strings and the fragment manager.
 * It finishes with result code -5 on replay (with the category in the result extra), -11 on next
 * and -12 on slide-off. It also marks that no ad is showing and reports start and stop to Google
 * Analytics.
 */
package net.lannovik.entw;

import alib.wordcommon.activity.BaseActivity;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.fragment.ResultData;
import alib.wordcommon.layout.WLLayoutPopupPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import lib.core.util.LocaleHelper;
import net.lannovik.config.AppSettings;
import net.lannovik.db.PushMessage;

public class PopupPushActivity extends BaseActivity
{
    public static void setStatusBarColor(Activity activity, int statusColor) {
        // The status bar colour can only be set from Lollipop on; older versions keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Drawing the system bar background and clearing translucency are both needed for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LocaleHelper.apply(this, AppSettings.getLanguage());

        // The flags are added before super.onCreate so the window can show over the lock screen
        // and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);

        SettingsHelper.setAdShowing(this, false);

        try {
            // Any exception while reading the theme from AppState falls back to the blue main
            // theme.
            setTheme(AppState.getInstance().currentTheme.second);
            AppState.getInstance().getThemeName();
        } catch (Exception e) { setTheme(R.style.AppTheme_Main_blue); }

        PopupPushActivity.setStatusBarColor(this, Color.parseColor("#808080"));

        setContentView(R.layout.activity_popup);

        // The caller must pass an extra named bundle that holds an options parcelable; without it,
        // getBundleExtra returns null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");

        ResultData options = bundle.getParcelable("options");

        pushLayout = (WLLayoutPopupPush) findViewById(R.id.include_layout_popuppush);

        // The callback is assigned before setup is called with the options.
        pushLayout.callback = new WLLayoutPopupPush.PopupCallback() {
            @Override
            public WordDatabase getDatabase(Context context) {
                boolean isDataDownloadable = PreferenceUtils.isDataDownloadable(context);
                String userId = AppState.getInstance().userId;
                // Each call builds a new PushMessage from the download preference and the current
                // user id.
                return new PushMessage(isDataDownloadable, userId);
            }

            @Override
            public void onReplay(ResultData options) {
                Intent intent = new Intent();
                intent.putExtra("result", options.category);
                // All three result codes are negative custom values, distinct from RESULT_OK (-1)
                // and RESULT_CANCELED (0).
                setResult(-5, intent);
                finish();
            }

            @Override
            public void onNext() {
                setResult(-11, new Intent());
                finish();
            }

            @Override
            public void onSlideOff() {
                setResult(-12);
                finish();
            }

            @Override
            public MediaPlayer createPlayer() {
                return getMediaPlayer();
            }

            @Override
            public String getDefinition() {
                return getString(R.string.quiz_result_screen_guide_on_button_retry);
            }

            @Override
            public String getExample() {
                return getString(R.string.quiz_result_screen_guide_on_button_answer);
            }

            @Override
            public FragmentManager getFragmentManager() {
                return getSupportFragmentManager();
            }
        };
        pushLayout.setup(getApplicationContext(), options);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // GA
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // GA
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The inherited mediaPlayer reference is cleared before the base class's destroy logic
        // runs.
        super.mediaPlayer = null;

        super.onDestroy();
    }


    /**
     * Set in onCreate from the included pop-up layout.
     */
    private WLLayoutPopupPush pushLayout;

}
