package net.lannovik.entw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import alib.common.tts.UkTtsUrl;
import alib.common.tts.UsaTtsUrl;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.dialog.ActionListDialogFragment;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.ListTypeEvent;
import alib.wordcommon.event.TtsEvent;
import com.squareup.otto.Subscribe;
import lib.core.fragment.BaseDialogFragment;
import lib.core.util.Logger;
import alib.wordcommon.fragment.QuizCommonFragment;
import alib.wordcommon.fragment.WordCommonFragment;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.search.NavigationDrawerFragment;
import net.lannovik.service.LockScreenService;
import alib.wordcommon.theme.ThemeManager;

/**
 * The main screen's state: the current theme, this install's user and the preferences. The
 * running instance is what the other screens ask for through {@link #getInstance()}.
 */
public class AppState extends FragmentActivity {
    private static AppState instance;
    private WordCommonFragment wordFragment;
    private QuizCommonFragment quizFragment;
    private NavigationDrawerFragment searchDrawer;
    private TextToSpeech textToSpeech;
    MediaPlayer mediaPlayer;
    private boolean onBus;

    PrefsManager_ prefsManager;
    public String userId;
    public String userKey;
    /** The theme's name and its style, as the dialogs take them. */
    public Pair<String, Integer> themePair;
    public Pair<String, Integer> currentTheme;

    public static AppState getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        String name = prefsManager.themeSetting();
        int style = getResources().getIdentifier(name, "style", getPackageName());
        if (style == 0) {
            name = "AppTheme.Main.blue";
            style = R.style.AppTheme_Main_blue;
        }
        currentTheme = themePair = new Pair<>(name, style);
        setTheme(style);
        // The card that the lock-screen receiver starts shows over the lock screen, as PopupPushActivity does.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        // The first launch shows the guide, which comes back here when it is closed.
        if (SettingsHelper.isGuideEnabled(this)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        EventBus.getInstance().register(busListener);
        onBus = true;
        // The lock-screen card runs while the lock screen is on in the settings.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_default_lock_enable", true)) {
            startService(new Intent(this, LockScreenService.class));
        }
    }

    /** Events of the word screens: the lists they ask for and the words to speak. */
    private final Object busListener = new Object() {
        /** A list asked for by the word card's list menu or the quiz opens in LearnLevelListActivity. */
        @Subscribe
        public void onListType(ListTypeEvent event) {
            startActivity(new Intent(AppState.this, LearnLevelListActivity.class).putExtra("type_list", event.type));
        }

        /** Words that the screens ask to have spoken by the system engine. */
        @Subscribe
        public void onTts(TtsEvent event) {
            speak(event.word, event.language);
        }
    };

    public String getThemeName() {
        return currentTheme.first;
    }

    public String getThemeSetting() {
        return prefsManager.themeSetting();
    }

    /** The lookup that AndroidAnnotations' {@code HasViews} asks of MainActivity_. */
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    void afterViews() {
        loadInBackground();
        if (isFinishing() || wordFragment != null || quizFragment != null) {
            return;
        }
        searchDrawer = new NavigationDrawerFragment();
        searchDrawer.callback = new SearchHost();
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, searchDrawer).commitNow();
        // The study mode of the settings: the quiz, the word card (study or board), or either at random.
        String mode = ThemeManager.getViewMode(this);
        if ("quiz".equals(mode) || ("random".equals(mode) && new Random().nextBoolean())) {
            quizFragment = QuizCommonFragment.newInstance(new QuizScreenHost());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, quizFragment).commitNow();
        } else {
            wordFragment = WordCommonFragment.newInstance(new WordHost());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, wordFragment).commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        if (onBus) {
            EventBus.getInstance().unregister(busListener);
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /** Answers the word card's calls. */
    private class WordHost implements WordCommonFragment.Listener {
        @Override
        public Class getTargetClass() {
            return SettingActivity.class;
        }

        @Override
        public WordDatabase createDatabase(Context context) {
            return new WordDatabase(context);
        }

        @Override
        public void onItemSelected(CategoryItem item) {
            wordFragment.selectItem(item);
        }

        @Override
        public String getTitle() {
            return AppState.this.getString(R.string.app_name);
        }

        @Override
        public void onShareClick(View button, View rootView) {
            wordFragment.onPermissionGranted();
        }

        @Override
        public void onExampleSoundClick(View button, String example) {
            speakWord(example);
        }

        @Override
        public void onSoundClick(View button, boolean isUsa, String word) {
            speakWord(word);
        }

        @Override
        public void onMenuToggle(boolean isHorizontal) {
            setDrawerOpen(isHorizontal);
        }

        /** The word list screen that the card's new-UI guide opens ("Show me"). */
        @Override
        public Class getMainClass() {
            return LearnLevelListActivity.class;
        }
    }

    /** Answers the quiz's calls. */
    private class QuizScreenHost implements QuizCommonFragment.QuizHost {
        @Override
        public WordDatabase createDataManager(Context context) {
            return new WordDatabase(context);
        }

        @Override
        public Class getTargetClass() {
            return SettingActivity.class;
        }

        @Override
        public void onItemChanged(CategoryItem item) {
            quizFragment.loadItemAsync(item);
        }

        @Override
        public void onItemTapped(View view) {
            if (view instanceof TextView) {
                speakWord(((TextView) view).getText().toString());
            }
        }

        @Override
        public void onMenuTapped(View anchor, View drawerRoot) {
            quizFragment.saveScreenshot();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            setDrawerOpen(visible);
        }

        @Override
        public Class getResultClass() {
            return PopupPushActivity.class;
        }

        @Override
        public void onSkip() {
            WordDatabase words = quizFragment.getDataManager();
            quizFragment.loadItemAsync(words.hasRepeatItems() ? words.getNextItem() : words.getCurrentItem());
        }

        @Override
        public void onBack() {
            EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.SECOND));
        }

        /** A wrong answer vibrates for this many milliseconds. */
        @Override
        public int getWrongAnswerCode() {
            return 200;
        }

        @Override
        public Class getLauncherClass() {
            return MainActivity_.class;
        }
    }

    /**
     * The settings screen's answers: show the guide again (-13) opens the guide; close (-999)
     * starts the main screen again with the settings as they are now (theme, study mode).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -13) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else if (resultCode == -999) {
            startActivity(new Intent(this, MainActivity_.class));
            finish();
        }
    }

    /** Opens or closes the search drawer. */
    void setDrawerOpen(boolean open) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer == null) {
            return;
        }
        if (open) {
            drawer.openDrawer(GravityCompat.START, false);
        } else {
            drawer.closeDrawer(GravityCompat.START, false);
        }
    }

    /** Answers the search drawer's calls: a found word opens in the word detail. */
    private class SearchHost implements NavigationDrawerFragment.SearchCallback {
        @Override
        public void onDrawerClose() {
            setDrawerOpen(false);
        }

        @Override
        public Class getTargetClass() {
            return SearchResult2Activity.class;
        }

        @Override
        public String formatNoContents(String query) {
            return getString(R.string.drawer_no_contents_format, query);
        }

        @Override
        public String formatCount(int count) {
            return getString(R.string.drawer_count_format, count);
        }
    }

    /**
     * Speaks a word with the engine of the settings (web TTS, setting_default_web_tts, or the
     * system's) in the accent kept in setting_voice_type ("usa", "eng"); any other value asks for
     * the accent.
     */
    void speakWord(String word) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        switch (prefs.getString("setting_voice_type", getString(R.string.setting_voice_type_value))) {
            case "usa":
                speak(word, TtsEvent.Language.US);
                break;
            case "eng":
                speak(word, TtsEvent.Language.UK);
                break;
            default:
                ActionListDialogFragment accents = ActionListDialogFragment.newInstance(R.drawable.setting_sound_icon,
                        getString(R.string.dialog_title_select_accent), getResources().getStringArray(R.array.dialog_items_sound_array),
                        BaseDialogFragment.ButtonStyle.BUTTON0, themePair);
                accents.setOnActionListener(index -> speak(word, index == 0 ? TtsEvent.Language.US : TtsEvent.Language.UK));
                accents.showDialog(getSupportFragmentManager());
        }
    }

    void speak(String text, TtsEvent.Language language) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_default_web_tts", true)) {
            playWebTts((language == TtsEvent.Language.US ? UsaTtsUrl.build(text) : UkTtsUrl.build(text)).replaceAll(" ", "+"));
        } else {
            speakWithSystem(text, language == TtsEvent.Language.US ? Locale.US : Locale.UK);
        }
    }

    /** Plays the web TTS server's sound of a word. */
    private void playWebTts(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.log(e);
        }
    }

    /** Speaks with the system's text-to-speech engine. */
    private void speakWithSystem(String text, Locale locale) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, status -> {
                textToSpeech.setLanguage(locale);
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
            });
        } else {
            textToSpeech.setLanguage(locale);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    /** Runs on a background thread in MainActivity_. */
    void loadInBackground() {
        userKey = prefsManager.userKey();
        userId = userKey;
    }
}
