package alib.wordcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;
import lib.core.app.BaseApplication;

/** The study settings and cursors kept in the default preferences. */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 1 to 4 study a learn-level list (see {@link #toRecordType}); 5, the default, browses the categories. */
    public static int getCategoryType(Context context) {
        return prefs(context).getInt("category_type", 5);
    }

    public static void setCategoryType(Context context, int categoryType) {
        prefs(context).edit().putInt("category_type", categoryType).apply();
    }

    /** The record type of a category type: 1 (both levels) to 4, 2 to 1 (don't know), 3 to 2 (uncertain), 4 to 3 (learned). */
    public static int toRecordType(int categoryType) {
        switch (categoryType) {
            case 1: return 4;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            default: return categoryType;
        }
    }

    /** The cursor in the current learn-level list; -1 before its first word. */
    public static long getPosition(Context context) {
        return prefs(context).getLong("list_position", -1L);
    }

    public static void setPosition(Context context, long position) {
        prefs(context).edit().putLong("list_position", position).apply();
    }

    /** "order" or "random" (setting_onscreen_show_order). */
    public static String getOrderMode(Context context) {
        return prefs(context).getString("setting_onscreen_show_order", "order");
    }

    /** Lists sort by word rather than by their own order (setting_is_word_position_abc). */
    public static boolean isSortByWord(Context context) {
        return prefs(context).getBoolean("setting_is_word_position_abc", false);
    }

    /** The learn-level buttons show their labels (setting_is_show_learnlevel_button_on_screen). */
    public static boolean isLearnLevelEnabled(Context context) {
        return prefs(context).getBoolean("setting_is_show_learnlevel_button_on_screen", true);
    }

    /** The British pronunciation is shown too (setting_is_support_eng). */
    public static boolean isEngVoiceEnabled(Context context) {
        return prefs(context).getBoolean("setting_is_support_eng", false);
    }

    /** The quiz answers right in a row (combo_count). */
    public static int getComboCount() {
        return prefs(BaseApplication.getInstance()).getInt("combo_count", 0);
    }

    public static void setComboCount(int combo) {
        prefs(BaseApplication.getInstance()).edit().putInt("combo_count", combo).apply();
    }

    /** The longest combo so far (max_combo_count). */
    public static int getBestCombo() {
        return prefs(BaseApplication.getInstance()).getInt("max_combo_count", 0);
    }

    public static void setBestCombo(int combo) {
        prefs(BaseApplication.getInstance()).edit().putInt("max_combo_count", combo).apply();
    }

    /** The word data ships with the app; none is downloaded. */
    public static boolean isDataDownloadable(Context context) {
        return false;
    }

    /** The study mode of the settings (setting_study_mode): study, board, quiz or random. */
    public static String getStudyMode(Context context) {
        return prefs(context).getString("setting_study_mode", "study");
    }

    /** Keeps the chosen theme's style name (setting_main_theme); "random" keeps one of the 12 at random. */
    public static void saveTheme(Context context, String theme) {
        if (theme.equals("random")) {
            theme = ThemeManager.THEMES.get(new java.util.Random().nextInt(ThemeManager.THEMES.size()));
        }
        prefs(context).edit().putString("setting_main_theme", theme).apply();
    }

    /** The font-size choices of a setting key: their titles, or their values. */
    public static String[] getFontSizeEntries(String key, boolean titles) {
        Context context = BaseApplication.getInstance();
        return context.getResources().getStringArray(context.getResources().getIdentifier(
                key + (titles ? "_titles" : "_values"), "array", context.getPackageName()));
    }

    /** A font size (sp) kept as a string under key, defaultRes until set. */
    public static int getFontSize(String key, int defaultRes) {
        Context context = BaseApplication.getInstance();
        return Integer.parseInt(prefs(context).getString(key, context.getString(defaultRes)));
    }

    public static void setFontSize(String key, int size) {
        prefs(BaseApplication.getInstance()).edit().putString(key, String.valueOf(size)).apply();
    }

    public static int getWordFontSize() {
        return getFontSize("setting_word_word_font_size", R.string.setting_word_word_font_size_value);
    }

    public static void setWordFontSize(int size) {
        setFontSize("setting_word_word_font_size", size);
    }

    public static int getVoiceFontSize() {
        return getFontSize("setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);
    }

    public static void setVoiceFontSize(int size) {
        setFontSize("setting_word_voice_font_size", size);
    }

    public static int getConciseFontSize() {
        return getFontSize("setting_word_concise_font_size", R.string.setting_word_concise_font_size_value);
    }

    public static void setConciseFontSize(int size) {
        setFontSize("setting_word_concise_font_size", size);
    }

    public static int getExampleFontSize() {
        return getFontSize("setting_word_example_font_size", R.string.setting_word_example_font_size_value);
    }

    public static void setExampleFontSize(int size) {
        setFontSize("setting_word_example_font_size", size);
    }

    /** All three learn-level buttons are shown, not the learned one alone. */
    public static boolean shouldShowAllLevels() {
        return true;
    }

    /** The date of the last Drive backup (last_backup_date), "" before the first. */
    public static String getLastBackupDate() {
        return prefs(BaseApplication.getInstance()).getString("last_backup_date", "");
    }

    /** The date of the last restore from Drive (last_sync_date), "" before the first. */
    public static String getLastSyncDate() {
        return prefs(BaseApplication.getInstance()).getString("last_sync_date", "");
    }

    public static void onBackupUploaded() {
        prefs(BaseApplication.getInstance()).edit().putString("last_backup_date", now()).apply();
    }

    public static void onDataRestored() {
        prefs(BaseApplication.getInstance()).edit().putString("last_sync_date", now()).apply();
    }

    private static String now() {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(new java.util.Date());
    }
}
