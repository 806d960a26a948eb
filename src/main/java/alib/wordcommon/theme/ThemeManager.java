package alib.wordcommon.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;

import alib.wordcommon.R;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.TtsEvent;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.WordContent;
import lib.core.app.BaseApplication;
import lib.core.util.StatusBarUtils;

/**
 * The app's theme and study settings as the word screens use them: the 12 colour themes (by
 * setting_main_theme), bookmarks and learn levels of a word.
 */
public class ThemeManager {
    /** The 12 themes in their order; the "black" ones are dark. */
    public static final List<String> THEMES = Arrays.asList(
            "AppTheme.Main.blackblue", "AppTheme.Main.blue", "AppTheme.Main.blackpink", "AppTheme.Main.pink",
            "AppTheme.Main.blackmint", "AppTheme.Main.mint", "AppTheme.Main.blackgray", "AppTheme.Main.gray",
            "AppTheme.Main.blackgold", "AppTheme.Main.gold", "AppTheme.Main.red", "AppTheme.Main.green");
    public static final String DEFAULT_THEME = "AppTheme.Main.blue";
    /** English, as the language code of the app's texts. */
    public static final int LANGUAGE_ENGLISH = 900;

    /** The word shown last on the card. */
    public static CategoryItem cachedItem;
    /** The quiz session's state holder; cleared when a session ends. */
    public static Object instance;

    /** One callback per theme; the theme in use gets its call. */
    public static abstract class ThemeChangeListener {
        public void onTheme1() {}
        public void onTheme2() {}
        public void onTheme3() {}
        public void onTheme4() {}
        public void onTheme5() {}
        public void onTheme6() {}
        public void onTheme7() {}
        public void onTheme8() {}
        public void onTheme9() {}
        public void onTheme10() {}
        public void onTheme11() {}
        public void onTheme12() {}

        /** The look of theme 1 (dark), for a theme that borrows it. */
        public void onVariant1() {
            onTheme1();
        }

        /** The look of theme 2 (light), for a theme that borrows it. */
        public void onVariant2() {
            onTheme2();
        }
    }

    public enum BookmarkResult { ADDED, DELETED, ALREADY_EXISTS }

    public interface BookmarkCallback {
        void onResult(boolean isItemSelected, BookmarkResult bookmarkResult);
    }

    public interface RecordCallback {
        void onRecorded(boolean success, int learnLevel);
    }

    public interface SelectionCallback {
        void onSelected(boolean success, int selectedLevel);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The app's package, as the search server knows it. */
    public static String getPackageName() {
        return BaseApplication.getInstance().getPackageName();
    }

    /** The app's content mode; this app has a single one. */
    public static int mode() {
        return 0;
    }

    public static int getLanguageCode() {
        return LANGUAGE_ENGLISH;
    }

    /** The theme's style name chosen in the settings. */
    public static String getThemeSetting() {
        return prefs(BaseApplication.getInstance()).getString("setting_main_theme", DEFAULT_THEME);
    }

    /** 1 to 12; a name that is not one of the 12 counts as the default theme. */
    public static int getThemeNumber(Context context) {
        int index = THEMES.indexOf(prefs(context).getString("setting_main_theme", DEFAULT_THEME));
        return (index < 0 ? THEMES.indexOf(DEFAULT_THEME) : index) + 1;
    }

    public static String getCurrentTheme(Context context) {
        return THEMES.get(getThemeNumber(context) - 1);
    }

    public static String getDefaultTheme() {
        return DEFAULT_THEME;
    }

    public static java.util.Locale getLocale() {
        return java.util.Locale.ENGLISH;
    }

    /** Keeps the study mode (setting_study_mode) that the main screen opens in. */
    public static void saveStudyMode(Context context, String mode) {
        prefs(context).edit().putString("setting_study_mode", mode).apply();
    }

    /** Back to browsing the categories (category type 5). */
    public static void resetCategoryType(Context context) {
        prefs(context).edit().putInt("category_type", 5).apply();
    }

    /** The colours of example sentences and of their explanations, for the theme in use ("#rrggbb"). */
    public static String getExampleTextColor(Context context) {
        return isDarkTheme(context) ? "#FFFFFF" : "#222222";
    }

    public static String getExampleExplainColor(Context context) {
        return isDarkTheme(context) ? "#AAAAAA" : "#808080";
    }

    /** The example colours follow the theme each time they are read; nothing is kept. */
    public static void refreshExampleColors(Context context) {
    }

    public static boolean isDarkTheme(Context context) {
        return THEMES.get(getThemeNumber(context) - 1).startsWith("AppTheme.Main.black");
    }

    /** The navigation bar of the list screens takes the theme's accent, under white titles ("#rrggbb"). */
    public static String getNavigationColor(Context context) {
        return String.format("#%06X", 0xFFFFFF & context.getResources().getColor(context.getResources().getIdentifier(
                "ntheme_" + getThemeNumber(context) + "_main_button_nor", "color", context.getPackageName())));
    }

    public static WordDatabase getWordDatabase(Context context) {
        return new WordDatabase(context);
    }

    public interface OnItemsLoadedListener {
        void onItemsLoaded(JSONArray items);
    }

    /** The bookmarks, in the list order of their level. */
    public static void loadItems(Context context, OnItemsLoadedListener listener) {
        FavoriteStore store = FavoriteStore.getInstance();
        try {
            listener.onItemsLoaded(store.query(store.getCurrentLevel(), "position"));
        } finally {
            FavoriteStore.release();
        }
    }

    /** The status bar takes the theme's main colour. */
    public static int getStatusBarColor() {
        Context context = BaseApplication.getInstance();
        return context.getResources().getColor(context.getResources().getIdentifier(
                "ntheme_" + getThemeNumber(context) + "_main_word", "color", context.getPackageName()));
    }

    public static void dispatchTheme(Context context, ThemeChangeListener listener) {
        switch (getThemeNumber(context)) {
            case 1: listener.onTheme1(); break;
            case 2: listener.onTheme2(); break;
            case 3: listener.onTheme3(); break;
            case 4: listener.onTheme4(); break;
            case 5: listener.onTheme5(); break;
            case 6: listener.onTheme6(); break;
            case 7: listener.onTheme7(); break;
            case 8: listener.onTheme8(); break;
            case 9: listener.onTheme9(); break;
            case 10: listener.onTheme10(); break;
            case 11: listener.onTheme11(); break;
            default: listener.onTheme12(); break;
        }
    }

    /** "study" (the default), "board", "quiz" or "random" (setting_study_mode). */
    public static String getViewMode(Context context) {
        return prefs(context).getString("setting_study_mode", "study");
    }

    public static boolean isBookmarked(Context context, int itemId) {
        try {
            return FavoriteStore.getInstance().contains(itemId);
        } finally {
            FavoriteStore.release();
        }
    }

    /** Adds the word to the bookmarks, or removes it when it is there. */
    public static void toggleBookmark(Context context, Item item, BookmarkCallback callback) {
        FavoriteStore store = FavoriteStore.getInstance();
        try {
            BookmarkResult result;
            if (store.contains(item.id)) {
                store.removeItem(item.id);
                result = BookmarkResult.DELETED;
            } else {
                store.insert(store.getCurrentLevel(), item.key, item.id, item.item_type);
                result = BookmarkResult.ADDED;
            }
            callback.onResult(result == BookmarkResult.ADDED, result);
        } finally {
            FavoriteStore.release();
        }
    }

    /** Records a learn level (1 don't know, 2 uncertain, 3 learned) for the word; the same level again clears it. */
    public static void saveLevel(Context context, WordDatabase book, CategoryItem categoryItem, int level, RecordCallback callback) {
        if (categoryItem == null || categoryItem.item == null) {
            callback.onRecorded(false, 0);
            return;
        }
        String description = categoryItem.item.getContent() instanceof WordContent
                ? ((WordContent) categoryItem.item.getContent()).concise : "";
        int kept = RecordLoader.record(context, categoryItem.item.id, level, categoryItem.item.key, description);
        callback.onRecorded(true, kept);
    }

    public static void loadSelection(Context context, CategoryItem categoryItem, SelectionCallback callback) {
        boolean known = categoryItem != null && categoryItem.item != null;
        callback.onSelected(known, known ? RecordLoader.getLevel(context, categoryItem.item.id) : 0);
    }

    /** The words recorded as learned. */
    public static JSONArray getLearnedItems(Context context) {
        JSONArray[] result = new JSONArray[1];
        RecordLoader.load(context, 3, list -> result[0] = list);
        return result[0];
    }

    /** Leaves the learn-level lists: the card goes back to browsing the categories. */
    public static void resetLearned(Context context) {
        prefs(context).edit().putInt("category_type", 5).apply();
    }

    /** The line without each "(...)" that holds no ">", such as a pronunciation. */
    public static String withoutPronunciation(String line) {
        return line.replaceAll("\\([^>]*?\\)", "");
    }

    /** Shows an example sentence with the word in bold, and the sound button beside it. */
    public static void bindExample(Context context, ImageView playButton, TextView exampleText, String raw, String key, TextView explainText) {
        String sentence = withoutPronunciation(raw);
        if (key != null && !key.isEmpty()) sentence = sentence.replace(key, "<b>" + key + "</b>");
        exampleText.setText(Html.fromHtml(sentence));
        exampleText.setTextColor(Color.parseColor(getExampleTextColor(context)));
        playButton.setImageResource(R.drawable.setting_sound_icon);
    }

    /** Asks the host to speak the text in the accent (a TtsEvent on the event bus). */
    public static void speak(Context context, String text, boolean isSentence, TtsEvent.Language language) {
        EventBus.getInstance().post(new TtsEvent(text, language));
    }

    /** Opens a mail to report an error in the word's entry. */
    public static void reportError(Activity activity, Activity context, CategoryItem categoryItem) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_report_error) + ": "
                + (categoryItem != null && categoryItem.item != null ? categoryItem.item.key : ""));
        if (intent.resolveActivity(activity.getPackageManager()) != null) context.startActivity(intent);
    }

    /** Settings screen 2: the status bar takes the theme's main colour. */
    public static void applyWindowTheme(Activity activity) {
        StatusBarUtils.setColor(activity, getStatusBarColor());
    }

    /** The background of settings screen 2, dark on the dark themes. */
    public static int getBackgroundColor() {
        return color(isDarkTheme(BaseApplication.getInstance()) ? R.color.ntheme_background_main_content_dark : R.color.ntheme_background_main_content_light);
    }

    /** The theme's rectangle button (selector_background_rectangle_ntheme_N). */
    public static int getButtonBackground() {
        Context context = BaseApplication.getInstance();
        return context.getResources().getIdentifier("selector_background_rectangle_ntheme_" + getThemeNumber(context), "drawable", context.getPackageName());
    }

    /** A section header of settings screen 2 takes the theme's main colour. */
    public static void setHeaderTheme(TextView header) {
        header.setTextColor(getStatusBarColor());
    }

    /** A row of settings screen 2: the screen's background and a title that reads on it. */
    public static void setItemTheme(View row, TextView title) {
        row.setBackgroundColor(getBackgroundColor());
        title.setTextColor(getTextColor());
    }

    public static int getSummaryTextColor() {
        return color(isDarkTheme(BaseApplication.getInstance()) ? R.color.ntheme_setting_text_color_summary_black : R.color.ntheme_setting_text_color_summary_light);
    }

    public static int getUnderlineColor() {
        return color(isDarkTheme(BaseApplication.getInstance()) ? R.color.dialog_cell_underline_black : R.color.dialog_cell_underline_light);
    }

    /** The on/off check of a settings row: an empty box, or a filled one when on. */
    public static int getToggleButtonDrawable() {
        return R.drawable.selector_setting_toggle;
    }

    /** The title band of a wordbit dialog takes the theme's main colour. */
    public static int getTitleBackgroundColor() {
        return getStatusBarColor();
    }

    /** Text that reads on getBackgroundColor. */
    public static int getTextColor() {
        return color(isDarkTheme(BaseApplication.getInstance()) ? R.color.ntheme_setting_text_color_title_black : R.color.ntheme_setting_text_color_title_light);
    }

    /** A dialog button: the theme's rectangle with white text. */
    public static void applyButtonTheme(android.widget.Button button) {
        button.setBackgroundResource(getButtonBackground());
        button.setTextColor(Color.WHITE);
    }

    private static int color(int resId) {
        return BaseApplication.getInstance().getResources().getColor(resId);
    }
}
