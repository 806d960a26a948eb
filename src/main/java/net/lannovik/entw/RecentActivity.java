/*
 * Hosts a single RecentFragment in a transparent activity that can appear over the lock screen.
 * onCreate sets the locale and window flags, then the theme, then the layout, and then attaches
 * the fragment under the tag "fragment_container"; the static setStatusBarColor helper is used to
 * make the status bar transparent.
 */
package net.lannovik.entw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import alib.common.tts.AccentOptions;
import alib.wordcommon.activity.BaseActivity;
import alib.wordcommon.data.SettingsHelper;
import lib.core.util.LocaleHelper;
import net.lannovik.config.AppSettings;
import net.lannovik.fragment.RecentFragment;

public class RecentActivity extends BaseActivity
{
    static final String TAG = RecentActivity.class.getSimpleName();
    private String savedTitle = null;
    public final int requestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate so the chosen language is in place before any resources
        // are loaded or views inflated.
        LocaleHelper.apply(this, AppSettings.getLanguage());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        try{
            // Set after super.onCreate but before setContentView, because the theme must be in
            // place before the layout inflates; any failure while resolving the stored accent
            // falls back to the blue main theme.
            setTheme(AccentOptions.create(this, AppState.getInstance().getThemeSetting(), AppSettings.getDefaultTheme()).second);
        } catch (Exception ex){
            setTheme(R.style.AppTheme_Main_blue);
        }
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // The leading 00 alpha byte makes the status bar fully transparent.
        setStatusBarColor(this, Color.parseColor("#00808080"));
        setContentView(R.layout.activity_recent);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("fragment_container");
        // After a recreation the fragment manager restores the tagged fragment, so that instance
        // is reused instead of a second copy being added.
        if(fragment == null){
            fragment = new RecentFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment, "fragment_container").commit();
        }
        else{
            fm.beginTransaction().replace(R.id.fragment_container, fragment, "fragment_container").commit();
        }
        SettingsHelper.setActivityState(this, true);
    }

    public static void setStatusBarColor(Activity a, int color) {
        // Window.setStatusBarColor exists only from API 21; the bar-background flag must be set
        // and translucent status cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Get the window of the Activity
            Window w = a.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(color);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
