/*
 * Builds the app's main settings screen on PreferenceActivity. onCreate applies the locale and
 * builds an app-indexing client. onPostCreate inflates the preference XML, applies the theme,
 * fills the statistics header, attaches one shared change listener and one shared click listener
 * to the listed preferences, and starts a background store-version check. Change handling writes
 * derived values back to SharedPreferences, such as the screen-on expiry stamp and the single
 * active TTS choice. The initialized flag separates the replay of stored values during setup from
 * later user edits, and result codes such as -999, -13, -5 and -6 go back to the caller through
 * setResult.
 */
package net.lannovik.entw;

import alib.common.tts.AccentOptions;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.inputmethod.latin.settings.CustomListPreferenceTheme;
import alib.wordcommon.inputmethod.latin.settings.CustomListPreferences;
import alib.wordcommon.inputmethod.latin.settings.PreferenceCategoryCustom;
import alib.wordcommon.inputmethod.latin.settings.RadioButtonPreference2;
import alib.wordcommon.inputmethod.latin.settings.RadioGroupSettingStudyMode;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.layout.WLLayoutSettingTopArea;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.helper.DailyRecord;
import alib.wordcommon.theme.ThemeManager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import lib.core.util.StatusBarUtils;
import com.ngcommon.base.ViewUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lib.core.app.BaseApplication;
import lib.core.ui.ThemeApplier;
import lib.core.util.LocaleHelper;
import lib.core.util.ActivityUtil;
import lib.core.util.AnalyticsUtil;
import lib.core.util.IntentUtil;
import lib.core.util.Logger;
import lib.core.util.PrefUtil;
import lib.core.util.ToastUtil;

import net.lannovik.config.AppSettings;
import net.lannovik.db.PushMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Settings screen whose setup happens almost entirely in onPostCreate. Its fields selectedTtsKey,
 * ttsRadioPreferences and initialized are shared between that setup and the listeners it installs.
 */
public class SettingActivity extends PreferenceActivity {


    /** Log tag. */
    static     final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Fixed version text shown in the app-info title here and again in VersionCheckTask. The
     * update check compares the package's versionName instead, so this string does not affect
     * whether an update hint appears.
     */
    protected String getVersionName()
    {
        return "0.5.2";
    }

    private WLLayoutSettingTopArea topArea;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate so that resources loaded from here on use
        // the chosen language.
        LocaleHelper.apply(this, AppSettings.getLanguage());
        super.onCreate(savedInstanceState);

        // The client is built here, connected in onStart and disconnected in onStop, so it must
        // exist before the first onStart.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    private GoogleApiClient apiClient;


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting before the view action starts lets AppIndexApi.start use a client that is
        // already connecting; onStop ends the same action and then disconnects.
        apiClient.connect();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);


        // Built with the same type, title and URIs as the action in onStop, so that end matches
        // this start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Setting Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + AppConstants.PACKAGE_NAME + "/http/host/path")
        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    private SettingLayoutHolder layoutHolder;
    /**
     * Holds the background and close-button views of the inflated layout, looked up once from the
     * root passed in.
     */
    class SettingLayoutHolder
    {
        public  RelativeLayout settingBackground;
        public LinearLayout closeButton;
        public TextView closeTextView;

        public SettingLayoutHolder(View rootView)
        {
            settingBackground = (RelativeLayout) rootView.findViewById(R.id.setting_bg);
            closeButton = (LinearLayout) rootView.findViewById(R.id.button_close);
            closeTextView = (TextView) rootView.findViewById(R.id.textview_button_close);
            // The close text is replaced with a string resource and a bundled font, whatever the
            // layout declares.
            closeTextView.setText(R.string.move_to_setting);
            ViewUtils.setFont(getApplicationContext(), closeTextView, "font/Quicksand-Bold.ttf");
        }

    }
    /**
     * Key of the active TTS radio. It is set in onPostCreate from the stored flags and replaced in
     * onTtsPreferenceSelected. It stays null only if both stored flags are false.
     */
    String selectedTtsKey;
    /**
     * Writes a boolean for each radio in ttsRadioPreferences and sets its checked state to match.
     * After one call, the stored flags and the widgets agree on the single selected key.
     */
    final void saveTtsSelection()
    {
        for (RadioButtonPreference2 ttsPreference : ttsRadioPreferences) {
            if(ttsPreference instanceof RadioButtonPreference2)
            {
                RadioButtonPreference2 radioPreference = ttsPreference;
                Logger.debug("RadioButtonPreference.getKey();=> "
                        + radioPreference.getKey() + " mSelectedThemeId=>" + selectedTtsKey);
                // Every radio key is rewritten, and only the one matching selectedTtsKey gets
                // true. This keeps exactly one TTS choice stored as active.
                boolean needActive = selectedTtsKey.equals(radioPreference.getKey());
                SharedPreferences.Editor editor = PrefUtil.getPreferences().edit();
                editor.putBoolean(radioPreference.getKey(),needActive).apply();
                editor.commit();
                radioPreference.setChecked(needActive);
            }

        }

    }

    /**
     * Filled from AppState.userKey near the end of onPostCreate.
     */
    private String currentUserKey ="";

    /**
     * Attaches the shared change listener and then calls it once with the stored boolean, or def
     * when nothing is stored, so the radio shows its saved state when the screen opens.
     */
    private void initBooleanPreference(Preference prefName, Boolean def) {
        prefName.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(prefName, PrefUtil.getBoolean(prefName.getKey(), def));
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // Setup runs here rather than in onCreate. By now the activity has completed onCreate and
        // onStart, so the app-indexing client is already connecting.
        super.onPostCreate(savedInstanceState);

        // These flags let the settings window appear over the lock screen and ask the system to
        // dismiss a non-secure keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // The preference tree must be inflated before any findPreference call below, or those
        // lookups return null.
        addPreferencesFromResource(R.xml.preference_setting);

        SharedPreferences prefs = PrefUtil.getPreferences();

        ThemeApplier.apply(SettingActivity.this, ThemeManager.getThemeSetting());
        try {
            // The second element of the pair from AccentOptions is used as the style id. Any
            // exception while resolving it falls back to the blue main style.
            int id = AccentOptions.create(SettingActivity.this, AppState.getInstance().getThemeName(),AppSettings.getDefaultTheme()).second;
            this.setTheme(id);
        }
        catch (Exception e)
        {
            this.setTheme(R.style.AppTheme_Main_blue);
        }

        // Color.parseColor needs a color string such as #RRGGBB. An invalid string makes it throw
        // IllegalArgumentException.
        int colorPrimary = Color.parseColor(ThemeManager.getNavigationColor(getApplicationContext()));


        StatusBarUtils.setColor(this, colorPrimary);
        setContentView(R.layout.activity_setting_common);
        // The holder is built from the setting_bg view, so the close button and its text must lie
        // inside that view in activity_setting_common.
        layoutHolder = new SettingLayoutHolder((RelativeLayout) this.findViewById(R.id.setting_bg));

        topArea= (WLLayoutSettingTopArea) findViewById(R.id.layout_setting_top);
        // The header pulls every title and value through this listener when bindData runs. This is
        // why refreshTopArea only needs to call bindData again.
        topArea.listener = new WLLayoutSettingTopArea.SettingTopListener() {
            @Override
            public String getTotalTitle() {
                return getString(R.string.setting_top_title_for_total);
            }

            @Override
            public String getTodayTitle() {
                return getString(R.string.setting_top_title_for_today);
            }

            @Override
            public String getMaxComboTitle() {
                return getString(R.string.setting_top_title_for_maxcombo);
            }

            @Override
            public String getTotalValue() {
                return String.valueOf(SettingsHelper.getStudyCount(SettingActivity.this));
            }

            @Override
            public String getTodayValue() {
                // Today's count is looked up by the yyyy-MM-dd string from getTodayDate, so it
                // follows the device's current day.
                return String.valueOf(DailyRecord.getInstance().count(getTodayDate()));
            }

            @Override
            public String getMaxComboValue() {
                return String.valueOf(PreferenceUtils.getBestCombo());
            }

            @Override
            public void onLearnLevelClicked(int level) {

                // Only levels 1 to 3 map to a list type. Any other level, for example 0 or 4,
                // leaves -1 and opens nothing.
                int openList = -1;
                if(level==1)
                {
                    openList = ListTypeDispatcher.TYPE_LEARN_LEVEL_1;
                }
                else if(level==2)
                {
                    openList = ListTypeDispatcher.TYPE_LEARN_LEVEL_2;
                }
                else if(level==3)
                {
                    openList = ListTypeDispatcher.TYPE_LEARN_LEVEL_3;
                }
                if(openList!=-1)
                {
                    openLearnLevelList(openList);
                }
            }
        };
        // initView must run before bindData, because bindData fills the views that initView
        // prepares.
        topArea.initView(getApplicationContext());
        topArea.bindData();

        // Runs on a background thread. Its result arrives in onPostExecute and may replace the
        // app-info summary set below.
        new VersionCheckTask().execute();

        Preference preference;
        // Each key here gets the shared change listener and one immediate call with its stored
        // string, or "" when none is stored. This fills summaries before the user touches
        // anything. For setting_study_mode an empty value is saved as "study" by that call.
        for (String key : new String[] {
                "setting_onscreen_show_order"
                ,"setting_onscreen_expire_time"
                ,"setting_main_theme"
                ,"setting_study_mode"

        }) {
            preference = findPreference(key);
            initStringPreference(preference);
        }

        // Every key must exist in preference_setting, since the lookup result is used without a
        // null check. Several keys also appear in the list above, so they have both a change and a
        // click listener.
        for (String key : new String[] {
                "setting_onscreen_show_order"
                ,"setting_share_app"
                ,"setting_voice_of_customer"
                ,"setting_go_google_play"
                ,"setting_guide"
                ,"setting_move_to_bookmarks"
                ,"setting_reset_all_favorite"
                ,"setting_note_delete_setting"
                ,"setting_copy_current_content"
                ,"setting_appinfo"
                ,"setting_is_show_concise_definition"

                ,"setting_onscreen_expire_time"
                ,"setting_main_theme"
                ,"setting_default_lock_enable"
                ,"setting_is_show_learnlevel_button_on_screen"
                ,"setting_reset_progress"
                ,"setting_note_setting"
                ,"setting_move_to_word_setting"
                ,"setting_move_to_talk_setting"
                ,"setting_is_word_position_abc"
        }) {
            preference = findPreference(key);
            preference.setOnPreferenceClickListener(preferenceClickListener);
        }

        Preference appInfoPref = findPreference("setting_appinfo");
        // Preference.setIcon exists only from Honeycomb on, so older platforms keep the title
        // without an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appInfoPref.setIcon(R.drawable.ic_launcher);
        }
        appInfoPref.setTitle(getString(R.string.app_name) + " "+"v"+getVersionName());

        // This runs after the change listener has already shown the stored expiry summary. It then
        // clears any value that is not a repeating "per..." option, so a one-time timeout is not
        // pre-selected the next time the screen opens.
        if(!prefs.getString("setting_onscreen_expire_time", "").contains("per"))
        {
            prefs.edit().putString("setting_onscreen_expire_time", null).apply();
        }
        // Both keys must be RadioButtonPreference2 entries, or the cast throws. The list order
        // matches the order in which saveTtsSelection writes them.
        ttsRadioPreferences.add((RadioButtonPreference2) getPreferenceManager().findPreference("setting_default_system_tts"));
        ttsRadioPreferences.add((RadioButtonPreference2) getPreferenceManager().findPreference("setting_default_web_tts"));

        // The web check runs second, so when both flags are true the web key wins. Both defaults
        // are true, so with nothing stored the web engine is selected.
        if(prefs.getBoolean("setting_default_system_tts",true))
        {
            selectedTtsKey ="setting_default_system_tts";
        }
        if(prefs.getBoolean("setting_default_web_tts",true))
        {
            selectedTtsKey ="setting_default_web_tts";
        }

        for (RadioButtonPreference2 ttsPreference : ttsRadioPreferences) {
            // Selecting either radio goes through onTtsPreferenceSelected, which rewrites both
            // stored flags.
            ttsPreference.setListener(this::onTtsPreferenceSelected);
        }

        // initialized is still false here. Replaying stored values therefore changes only checked
        // states and does not run the expiry side effects.
        initBooleanPreference(getPreferenceManager().findPreference("setting_default_system_tts"),false);
        initBooleanPreference(getPreferenceManager().findPreference("setting_default_web_tts"), true);

        Preference ttsSetting = this.findPreference("setting_default_system_tts_choice");
        // Opening the system TTS screen is handled by openTtsSettings. Its false result lets
        // normal preference click handling continue.
        ttsSetting.setOnPreferenceClickListener(this::openTtsSettings);


        Preference ttsInstall = this.findPreference("setting_default_system_tts_install");
        ttsInstall.setOnPreferenceClickListener(this::openTtsInstall);

        // From here on, the change listener treats each call as a user edit. For example, a new
        // expiry choice then resets the timeout minute and is sent to analytics.
        initialized = true;






        // Back presses are routed to this same handler through performClick in onBackPressed.
        layoutHolder.closeButton.setOnClickListener(this::onCloseButtonClicked);
        refreshTopArea();


        AppState application = AppState.getInstance();
        currentUserKey = application.userKey;

        // Called after the holder exists, because applyTheme recolors its background and close
        // button.
        applyTheme();
        // A theme chosen in the list redraws this screen in it at once; a new show order is marked
        // for the main screen.
        CustomListPreferenceTheme.listener = this::recreate;
        CustomListPreferences.listener = () -> SettingsHelper.markChanged(this, true);


    }

    // Marks the chosen TTS engine as the only selected one.
    private void onTtsPreferenceSelected(RadioButtonPreference2 preference)
    {
        if (preference instanceof RadioButtonPreference2)
        {
            selectedTtsKey = preference.getKey();
            saveTtsSelection();
        }
    }

    /**
     * From Ice Cream Sandwich on, the screen is reached by its settings action. Older versions
     * target the settings component by class name. Both add NEW_TASK, and an activity that cannot
     * be resolved throws ActivityNotFoundException here.
     */
    private boolean openTtsSettings(Preference preference)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Tries the market scheme first. If no app handles it, the same package page is opened through
     * the web store URL.
     */
    private boolean openTtsInstall(Preference preference)
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.google.android.tts")));
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.tts")));
        }
        return false;
    }

    /**
     * Sends an analytics event, marks settings as closed through SettingsHelper and returns result
     * -999 to the caller before finishing. Back presses also end up here.
     */
    private void onCloseButtonClicked(View view)
    {
        AnalyticsUtil.sendEvent(getApplication(), R.string.ga_cateogry_setting, R.string.setting_close_title);
        SettingsHelper.setSettingOpen(this, false);
        setResult(-999, new Intent());
        finish();
    }

    public void refreshTopArea()
    {
        topArea.bindData();
    }
    /**
     * Categories 2 to 7 get the plain category layout. Category 1 gets the study-mode layout with
     * themeVariant 1. Each key must name a PreferenceCategoryCustom, or the cast throws.
     */
    public void applyStudyModeLayout(boolean isDarkTheme)
    {
        for (String key : new String[]
                { "preference_category2"
                        ,"preference_category3"
                        ,"preference_category4"
                        ,"preference_category5"
                        ,"preference_category6"
                        ,"preference_category7"
                        ,}
                ) {
            PreferenceCategoryCustom category = (PreferenceCategoryCustom)findPreference(key);
            category.setLayoutResource(R.layout.preferences_category);
        }

        PreferenceCategoryCustom category = (PreferenceCategoryCustom)findPreference("preference_category1");

        category.themeVariant = 1;
        category.setLayoutResource(R.layout.preferences_category_study_mode);
    }
    /**
     * Sets the screen background from the dark or light flag. ThemeManager.dispatchTheme then
     * picks which of the twelve callbacks runs, and each one gives the close button its matching
     * selector drawable.
     */
    public void applyTheme()
    {
        boolean isDarkTheme = ThemeManager.isDarkTheme(getApplicationContext());
        applyStudyModeLayout(isDarkTheme);

        if(isDarkTheme)
        {
            this.layoutHolder.settingBackground.setBackgroundColor(this.getResources().getColor(R.color.ntheme_background_main_content_dark));

        }
        else
        {
            this.layoutHolder.settingBackground.setBackgroundColor(this.getResources().getColor(R.color.ntheme_background_main_content_light));

        }

        ThemeManager.dispatchTheme(getApplicationContext(), new ThemeManager.ThemeChangeListener() {
            @Override
            public void onTheme1() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_1);
            }

            @Override
            public void onTheme2() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_2);
            }

            @Override
            public void onTheme3() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_3);
            }

            @Override
            public void onTheme4() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_4);

            }

            @Override
            public void onTheme5() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_5);

            }

            @Override
            public void onTheme6() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_6);

            }

            @Override
            public void onTheme7() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_7);

            }

            @Override
            public void onTheme8() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_8);

            }

            @Override
            public void onTheme9() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_9);

            }

            @Override
            public void onTheme10() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_10);

            }

            @Override
            public void onTheme11() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_11);

            }

            @Override
            public void onTheme12() {
                layoutHolder.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_12);

            }
        });


    }
    /**
     * False while onPostCreate replays stored values through the change listener, then true.
     * onExpireTimeChanged and saveSingleExpireTime check it so that setup does not overwrite saved
     * state.
     */
    boolean initialized = false;

    /**
     * Filled in onPostCreate with the system radio first and the web radio second.
     * saveTtsSelection walks this list.
     */
    ArrayList<RadioButtonPreference2> ttsRadioPreferences = new ArrayList<RadioButtonPreference2>();

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Both listeners are static and their lambdas capture this activity. Clearing them stops
        // the static fields from referring to a destroyed screen.
        CustomListPreferenceTheme.listener = null;
        CustomListPreferences.listener = null;

    }
    @Override
    public void onBackPressed()
    {
        // Back does the same as the close button, including the -999 result and the analytics
        // event.
        layoutHolder.closeButton.performClick();
    }
    /**
     * Like initBooleanPreference, but replays the stored string with "" as the default.
     */
    private void initStringPreference(Preference pref) {
        pref.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(pref, PrefUtil.getString(pref.getKey(), ""));
    }

    /**
     * Shared by every preference given a change listener here. It is also called directly during
     * setup with stored values. It always returns true, so Android saves each user change.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {


            // An empty or blank study mode is replaced by "study" and written directly under
            // setting_study_mode.
            if (pref instanceof RadioGroupSettingStudyMode)
            {
                if(newValue.toString().trim().length()<1)
                {
                    newValue = "study";
                }
                PrefUtil.putString("setting_study_mode", newValue.toString());
            }

            Object saveObject = newValue;

            // For TTS radios newValue must be a Boolean. Both the setup replay and radio changes
            // supply one, and the cast throws for anything else.
            if (pref instanceof RadioButtonPreference2)
            {
                RadioButtonPreference2 radio = (RadioButtonPreference2) pref;
                boolean needActive = selectedTtsKey .equals(pref.getKey());
                radio.setChecked(((Boolean) saveObject).booleanValue());

            }

            // The expiry list is handled apart from other lists because its value also drives a
            // stored timeout or timestamp.
            if (TextUtils.equals("setting_onscreen_expire_time", pref.getKey())
                    && pref instanceof ListPreference) {
                onExpireTimeChanged(pref,saveObject);

            } else if (pref instanceof CustomListPreferences) {
                // The summary becomes the visible entry for the value. A value not found in the
                // list gives index -1 and a null summary.
                String stringValue = saveObject.toString();
                final ListPreference listPref = (ListPreference) pref;
                final int
                        index = listPref.findIndexOfValue(stringValue);
                pref.setSummary(index >= 0 ? listPref.getEntries()[index] : null);
                if(pref.getKey().contentEquals("setting_onscreen_show_order"))
                {

                    // The change hook fires only when the new order differs from the current order
                    // mode. Choosing the same order again does not mark settings as changed.
                    String currentType = PreferenceUtils.getOrderMode(SettingActivity.this.getApplicationContext());
                    if(! currentType.contentEquals( (String)saveObject))
                    {
                        if(CustomListPreferences.listener!=null)
                        {
                            CustomListPreferences.listener.onAction();
                        }
                    }

                }
            }
            else if (pref instanceof CheckBoxPreference)
            {
                ;
            }

            return true;
        }
        // List value meaning the screen should stay on until the next midnight.
        final  int untilMidnight=-1;
        // After setup, any change first resets setting_onscreen_timeout_minute to 0 and logs the
        // choice. It then goes to the repeat path for "per..." values and to the one-time path for
        // everything else.
        private void onExpireTimeChanged(Preference pref,Object newValue)
        {

            SharedPreferences prefs = PrefUtil.getPreferences();


            String stringValue = newValue.toString();


            if(initialized) {

                PrefUtil.putInt("setting_onscreen_timeout_minute", 0);

                logSettingEvent(newValue);
            }
            if(stringValue.contains("per"))
            {
                saveRepeatExpireTime ( pref,newValue,prefs);
                return;
            }

            saveSingleExpireTime(pref,newValue,prefs);


        }
        // Maps the repeat option to a stored minute count one below its nominal period. For
        // example, "per30min" stores 29 and "per60min" stores 59. An unmatched value stores 0.
        private void saveRepeatExpireTime(Preference pref,Object newValue,SharedPreferences prefs)
        {
            String stringValue = newValue.toString();
            final ListPreference listPref = (ListPreference) pref;
            final int
                    index = listPref.findIndexOfValue(stringValue);
            pref.setSummary(index >= 0 ? listPref.getEntries()[index] : null);

            int timeoutMinute=0;
            Object[][] minutes = new Object[][]{

                    {"per10min",(10-1)},
                    {"per30min",(30-1)},
                    {"per60min",(60-1)}

            };
            for (Object[] object : minutes) {

                boolean flag = TextUtils.equals(object[0].toString(),stringValue);
                if(flag)
                {
                    timeoutMinute =(int)object[1];
                }
            }

            prefs
                    .edit()
                    .putInt(
                            "setting_onscreen_timeout_minute",
                            timeoutMinute)
                    .apply();

        }
        // During setup this only refreshes the summary from the saved stamp. After setup it parses
        // the value as minutes, which throws NumberFormatException for a non-number, and stores an
        // absolute expiry stamp.
        private void saveSingleExpireTime(Preference pref,Object newValue,SharedPreferences prefs)
        {
            long currentTime = System.currentTimeMillis();
            if(initialized) {

                int minutesToExpire = Integer.parseInt(newValue.toString());


                if (minutesToExpire == untilMidnight) {
                    // -1 means the screen stays on until the next midnight.
                    Date midnight = getNextMidnight();
                    // Whole minutes until midnight, rounded down. At 23:30 this gives 30.
                    minutesToExpire = (int) ((midnight.getTime() - currentTime) / DateUtils.MINUTE_IN_MILLIS);
                }


                if (minutesToExpire > 0) {
                    // One extra minute is added, so choosing 10 stores now plus 11 minutes, and 30
                    // minutes before midnight stores now plus 31. Zero or negative results store 0
                    // instead.
                    minutesToExpire+=1;

                    prefs
                            .edit()
                            .putLong("setting_onscreen_expire_time_stamp",
                                    currentTime + (minutesToExpire * DateUtils.MINUTE_IN_MILLIS))
                            .apply();

                } else {
                    prefs
                            .edit()
                            .putLong("setting_onscreen_expire_time_stamp",
                                    0l)
                            .apply();


                }
            }

            // The stamp is read back even during setup, so a timeout saved in an earlier session
            // still shows its relative time.
            long expireTime = prefs.getLong("setting_onscreen_expire_time_stamp", 0l);

            if (expireTime > 0l) {

                // A stamp in the past leaves the summary as it was, and only 0 clears it.
                if (expireTime > currentTime) {



                    String relativeTimestamp =
                            DateUtils.getRelativeDateTimeString(SettingActivity.this, expireTime,
                                    DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME)
                                    .toString();


                    pref.setSummary(
                            getString(
                                    R.string.format_guide_message_for_relative_time,
                                    relativeTimestamp));

                }


            } else {
                pref.setSummary("");
            }
        }
    };

    private Preference.OnPreferenceClickListener preferenceClickListener;

    {
        // Assigned in an instance initializer, so it is set before onCreate. It is in place when
        // onPostCreate and VersionCheckTask attach it.
        preferenceClickListener = this::handlePreferenceClick;
    }

    /**
     * Dispatches on the preference key. Most cases only send an analytics event. Others open
     * screens or dialogs, copy or share text, or return a result code. Every case returns true, so
     * the click counts as handled.
     */
    private boolean handlePreferenceClick(Preference preference)
    {
        Application application = getApplication();
        Logger.debug("valuevaluevaluevaluevalue1");
        switch (preference.getKey())
        {
            case "setting_share_app":
            {
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_share_app_title);
                IntentUtil.share(this, buildShareMessage(getString(R.string.share_app_short_url_via_recommend)),
                        getString(R.string.select_app_for_share));
                // Only logs the stored share date next to today's date. Nothing is written under
                // share_date.
                SharedPreferences prefs = PrefUtil.getPreferences();
                prefs.edit();
                Logger.log("share_date =>" + prefs.getString("share_date", ""),
                        "getCurrentTimeStamp =>" + getTodayDate());
                break;
            }
            case "setting_voice_of_customer":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_voice_of_customer_title);
                IntentUtil.openUrl(this, getString(R.string.url_voice_of_customer));
                break;
            case "setting_go_google_play":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_go_google_play_title);
                IntentUtil.openUrl(this, getString(R.string.url_google_play));
                break;
            case "setting_appinfo":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_appinfo_title);
                IntentUtil.openUrl(this, getString(R.string.url_google_play));
                break;
            case "setting_copy_current_content":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_copy_current_content_title);
                ActivityUtil.copyToClipboard(this, buildShareMessage(getString(R.string.share_app_short_url_via_copy)),
                        getString(R.string.message_after_copy));
                break;
            case "setting_onscreen_expire_time":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_onscreen_expire_time_title);
                break;
            case "setting_onscreen_show_order":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_onscreen_show_order_title);
                break;
            case "setting_main_theme":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_main_theme_title);
                break;
            case "setting_study_mode":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_study_mode);
                break;
            case "setting_swap_side_button":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_swap_side_button_title);
                break;
            case "setting_reset_progress":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_reset_progress_title);
                showResetProgressDialog();
                break;
            case "setting_is_show_concise_definition":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting,
                        R.string.setting_is_show_concise_definition_title);
                break;
            case "setting_reset_all_favorite":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting, R.string.setting_reset_all_favorite_title);
                showResetFavoriteDialog();
                break;
            case "setting_is_show_toeic_explanation":
                AnalyticsUtil.sendEvent(application, R.string.ga_cateogry_setting,
                        R.string.setting_is_show_toeic_explanation_title);
                break;
            case "setting_move_to_word_setting":
                startActivity(new Intent(this, SettingWordActivity.class));
                break;
            case "setting_move_to_talk_setting":
                startActivity(new Intent(this, SettingTalkActivity.class));
                break;
            case "setting_move_to_bookmarks":
                openLearnLevelList(ListTypeDispatcher.TYPE_BOOKMARKS);
                break;
            case "setting_guide":
                // Result -13 tells the caller to show the guide after this screen closes.
                setResult(-13);
                finish();
                break;
            case "setting_note_setting":
                openLearnLevelList(ListTypeDispatcher.TYPE_NOTES);
                break;
            case "setting_note_delete_setting":
                showResetWrongDialog();
                break;
            // These keys and any unknown key do nothing here.
            case "setting_detail_icon":
            case "setting_is_autosound":
            default:
                break;
        }
        return true;
    }

    /**
     * The dialog's OK button calls onResetProgressConfirmed. Cancel only closes the dialog.
     */
    public void  showResetProgressDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_reset_progress_dialog_title)
                .setMessage(R.string.setting_reset_progress_dialog_description)
                .setPositiveButton(R.string.common_text_ok, this::onResetProgressConfirmed)
                .setNegativeButton(R.string.cancel_string, (dialog, which) -> { })
                .setIcon(R.drawable.setting_refresh_icon)
                .show();
    }

    /**
     * After the helper resets progress, the total study count is set to 1 and the best combo to 0.
     * The header is then redrawn so it shows the new numbers.
     */
    private void onResetProgressConfirmed(DialogInterface dialog, int which)
    {
        SettingsHelper.resetProgress(this);
        PrefUtil.putInt("total_study_count", 1);
        PrefUtil.putInt("max_combo_count", 0);
        refreshTopArea();
    }

    /**
     * Counts saved messages for the current user before asking. If the count is COUNT_EMPTY, it
     * shows a toast and returns without a dialog. The PushMessage is closed on both paths before
     * any dialog appears.
     */
    public void showResetWrongDialog()
    {
        int count = PushMessage.COUNT_EMPTY;
        AppState application = AppState.getInstance();
        String userKey = application.userKey;

        PushMessage pushMessage = new PushMessage(true,userKey);
        count =  pushMessage.getCount();
        boolean nothingSaved = (count == PushMessage.COUNT_EMPTY);
            if (nothingSaved)
            {
                ToastUtil.show(this, R.string.error_reset_favorite);
                pushMessage.close();
                return;
            }

        pushMessage.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_reset_all_wrong_dialog_title)
                .setMessage(R.string.setting_reset_all_wrong_dialog_description)
                .setPositiveButton(R.string.common_text_ok, SettingActivity::clearWrongAnswers)
                .setNegativeButton(R.string.cancel_string, (dialog, which) -> { })
                .setIcon(R.drawable.setting_refresh_icon)
                .show();
    }

    /**
     * The store is released in finally, so it is released even if removing the items throws.
     */
    private static void clearWrongAnswers(DialogInterface dialog, int which)
    {
        WrongAnswerStore store = WrongAnswerStore.getInstance();
        try {
            store.remove(store.getAllItems());
        }
        finally {
            WrongAnswerStore.release();
        }
    }

    /**
     * Same pre-check as showResetWrongDialog. Here OK clears every favorite.
     */
    public void showResetFavoriteDialog()
    {
        int count = PushMessage.COUNT_EMPTY;

        AppState application = AppState.getInstance();
        String userKey = application.userKey;

        PushMessage pushMessage = new PushMessage(true,userKey);
        count =  pushMessage.getCount();
        boolean nothingSaved = (count == PushMessage.COUNT_EMPTY);

        if (nothingSaved)
        {
            ToastUtil.show(this, R.string.error_reset_favorite);
            pushMessage.close();
            return;
        }
        pushMessage.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_reset_all_favorite_dialog_title)
                .setMessage(R.string.setting_reset_all_favorite_dialog_description)
                .setPositiveButton(R.string.common_text_ok, SettingActivity::clearFavorites)
                .setNegativeButton(R.string.cancel_string, (dialog, which) -> { })
                .setIcon(R.drawable.setting_refresh_icon)
                .show();
    }

    /**
     * Removes every item the store returns, then releases the singleton in finally.
     */
    private static void clearFavorites(DialogInterface dialog, int which)
    {
        FavoriteStore store = FavoriteStore.getInstance();
        try {
            store.remove(store.getAllItems());
        }
        finally {
            FavoriteStore.release();
        }
    }

    /**
     * Sets today's date to 00:00:00.000 and adds one day. At 15:40 it returns 00:00 of the
     * following day. Calendar.add carries the change over month and year ends.
     */
    Date getNextMidnight() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTime();
    }
    /**
     * Sends only when the application is a BaseApplication, since the tracker comes from there.
     * The label is the expiry title, a space, then the chosen value.
     */
    private void logSettingEvent(Object newValue)
    {

        Application application = getApplication();
        if (application instanceof BaseApplication) {

            String category = application.getString(R.string.ga_cateogry_setting);
            String action = application.getString(R.string.ga_action_click);


            String label = application.getString(R.string.setting_onscreen_expire_time_title) +" "+ newValue;

            AnalyticsUtil.sendEvent(((BaseApplication) application).getTracker(),category,action,label);
        }
    }

    // Reads the version listed on Google Play and offers an update hint when it differs.
    public class VersionCheckTask extends AsyncTask<Void, Void, String> {
        String installedVersion;
        String latestVersion;
        String updateTitle;
        String updateSummary;


        /**
         * The summary starts as "". When the installed version matches, applyStoreVersion
         * therefore clears the app-info summary.
         */
        public VersionCheckTask()
        {
            super();
            updateTitle = "";
            updateSummary = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread, so it does network and parsing but touches no views.
         * onPostExecute applies the result on the main thread.
         */
        @Override
        protected String doInBackground(Void... params) {

            return fetchStoreVersion(params);

        }

        @Override
        protected void onPostExecute(String newVersion) {

            applyStoreVersion(newVersion);


            super.onPostExecute(newVersion);
        }
        /**
         * Loads the store page for this package with Jsoup and takes the text of the first
         * ".content" element whose itemprop is softwareVersion. It returns null if no such element
         * exists or an IOException occurs.
         */
        protected String fetchStoreVersion(Void... params) {

            latestVersion = null;
            try {
                String url = getString(R.string.store_page_url) + AppState.getInstance().getPackageName();
                Document doc = Jsoup.connect(url).get();
                Elements contentElements = doc.select(".content");

                for (Element element : contentElements) {
                    if (element.attr("itemprop").equals("softwareVersion")) {

                        latestVersion = element.text();
                        break;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return latestVersion;
        }
        /**
         * A null version leaves the screen unchanged. Otherwise it resets the app-info title and
         * compares the package's versionName with the store text. Only when they differ does it
         * add an update summary naming the store version and reattach the click listener.
         */
        protected void applyStoreVersion(String newVersion) {

            if (newVersion != null) {
                try {
                    PackageInfo packageInfo = AppState.getInstance().getPackageManager().getPackageInfo(AppState.getInstance().getPackageName(), 0);

                    installedVersion = packageInfo.versionName;

                    latestVersion = newVersion;


                    Preference appInfoPref = findPreference("setting_appinfo");
                    appInfoPref.setTitle(getString(R.string.app_name) + " "+"v"+getVersionName());

                    if (!installedVersion.equals(latestVersion)) {

                        updateSummary = getString(R.string.update_string) +
                                            "(" + getString(R.string.recent_version) + " : " + newVersion + ")";
                        appInfoPref.setOnPreferenceClickListener(preferenceClickListener);
                    }
                    appInfoPref.setSummary(updateSummary);


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }






    }
    /**
     * The share text is prefix, postfix, a space, then the link, so callers pass the link for
     * sharing or for copying.
     */
    String buildShareMessage(String link)
    {
        return getString(R.string.share_message_prefix)+ getString(R.string.share_message_postfix)+" "+link;
    }

    public String getTodayDate()
    {

        // Uses the default locale and time zone. The result is a four-digit year, month and day
        // joined by hyphens, and it keys the daily count in the header.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String todaysDate=dateFormat.format(date);
        return todaysDate;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(">> onActivityResult requestCode=>  "+requestCode+" resultCode=> "+resultCode);
        // Result codes -5 and -6 from a child screen are passed back to this screen's caller, and
        // this screen then finishes.
        if (resultCode == -5)
        {
            setResult(resultCode,intent);
            finish();
        }
        if (resultCode == -6)
        {
            setResult(-6,intent);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Must match the action started in onStart so that AppIndexApi.end closes the same view.
        // The client is disconnected only after that.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Setting Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + AppConstants.PACKAGE_NAME + "/http/host/path")
        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }
    /**
     * Only bookmarks, notes and learn levels 1 to 3 open the list screen, which gets the type as
     * the "type_list" extra. Any other value becomes -1 and is ignored.
     */
    private void openLearnLevelList(int listType)
    {
        if (listType != ListTypeDispatcher.TYPE_BOOKMARKS
                && listType != ListTypeDispatcher.TYPE_NOTES
                && listType != ListTypeDispatcher.TYPE_LEARN_LEVEL_1
                && listType != ListTypeDispatcher.TYPE_LEARN_LEVEL_2
                && listType != ListTypeDispatcher.TYPE_LEARN_LEVEL_3)
        {
            listType=-1;
        }
        if(listType != -1)
        {
            Intent intentLearnLevelList = new Intent(this,LearnLevelListActivity.class);
            intentLearnLevelList.putExtra("type_list", listType);
            this.startActivity(intentLearnLevelList);
        }


    }

}
