package alib.wordcommon.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's state flags kept in the default preferences: the first-run guide, the launch state and
 * the other one-time notices.
 */
public class SettingsHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** True until the guide has been finished or skipped once. */
    public static boolean isGuideEnabled(Context context) {
        return prefs(context).getBoolean("guide_enabled", true);
    }

    public static void setGuideEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("guide_enabled", enabled).apply();
    }

    /** 0 before the first finished launch, 1 after. */
    public static void setLaunchState(Context context, int state) {
        prefs(context).edit().putInt("launch_state", state).apply();
    }

    /** 0 until the new-UI guide dialog on the word card has been answered with skip. */
    public static int getNewUiGuideState(Context context) {
        return prefs(context).getInt("new_ui_guide_state", 0);
    }

    public static void setNewUiGuideState(Context context, int state) {
        prefs(context).edit().putInt("new_ui_guide_state", state).apply();
    }

    /** How many forward moves were made since the last finish of a study session. */
    public static int getRepeatItemIndex(Context context) {
        return prefs(context).getInt("repeat_item_index", 0);
    }

    public static void setRepeatItemIndex(Context context, int index) {
        prefs(context).edit().putInt("repeat_item_index", index).apply();
    }

    /** Set when a study session is finished: the next start continues after the word left. */
    public static boolean isShowRepeatItemsFirst(Context context) {
        return prefs(context).getBoolean("show_repeat_items_first", false);
    }

    public static void setShowRepeatItemsFirst(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_repeat_items_first", show).apply();
    }

    /** The TTS notice (SearchDialogFragment) is not shown again once confirmed or turned off. */
    public static boolean isSearchGuideShown(Context context) {
        return prefs(context).getBoolean("tts_notice_shown", false);
    }

    public static void setSearchGuideShown(Context context) {
        prefs(context).edit().putBoolean("tts_notice_shown", true).apply();
    }

    /** The word card opens its details and examples (the more-detail toggle). */
    public static boolean isShowAllExplanation(Context context) {
        return prefs(context).getBoolean("show_all_explanation", false);
    }

    public static void setShowAllExplanation(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_all_explanation", show).apply();
    }

    /** The hand that points at the image button of a beginner word, until an image was opened. */
    public static boolean isShowGuideHand(Context context) {
        return !prefs(context).getBoolean("video", false);
    }

    /** Whether the current word has been looked at and spoken; both are cleared for each new word. */
    public static void setItemViewed(Context context, boolean viewed) {
        prefs(context).edit().putBoolean("item_viewed", viewed).apply();
    }

    public static void setItemSpoken(Context context, boolean spoken) {
        prefs(context).edit().putBoolean("item_spoken", spoken).apply();
    }

    /** Set while the settings screen opened from the quiz is open; the quiz keeps its word then. */
    public static boolean isReturningFromSettings(Context context) {
        return prefs(context).getBoolean("returning_from_settings", false);
    }

    public static void setReturningFromSettings(Context context, boolean returning) {
        prefs(context).edit().putBoolean("returning_from_settings", returning).apply();
    }

    /** How many words the recent history holds. */
    public static int getHistoryCount(Context context) {
        return prefs(context).getInt("history_count", 0);
    }

    /** The guide under a wrong answer in the result popup, until it has been turned off. */
    public static boolean isWrongGuideEnabled(Context context) {
        return prefs(context).getBoolean("wrong_guide_enabled", true);
    }

    /** Words gone through with next in the result popup. */
    public static int getStudyCount(Context context) {
        return prefs(context).getInt("total_study_count", 0);
    }

    public static void setStudyCount(Context context, int count) {
        prefs(context).edit().putInt("total_study_count", count).apply();
    }

    public static void setNextClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean("next_clicked", clicked).apply();
    }

    public static void setReplayClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean("replay_clicked", clicked).apply();
    }

    /** Set while a full-screen ad shows; the popup clears it. */
    public static void setAdShowing(Context context, boolean showing) {
        prefs(context).edit().putBoolean("ad_showing", showing).apply();
    }

    /** The guide on the detail card, shown once. */
    public static boolean isGuideShown(Context context) {
        return prefs(context).getBoolean("content_guide_shown", false);
    }

    public static void setGuideShown(Context context) {
        prefs(context).edit().putBoolean("content_guide_shown", true).apply();
    }

    /** Set when a setting changed, so that the main screen applies it when it comes back. */
    public static void markChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean("setting_changed", changed).apply();
    }

    /** Whether the settings screen is open. */
    public static void setSettingOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("setting_open", open).apply();
    }

    /** Clears the learning progress: the learn-level records, the daily counter and the combo. */
    public static void resetProgress(Context context) {
        WordDatabase.openStorage().delete("records", null, null);
        WordDatabase.openStorage().delete("daily_records", null, null);
        for (int type = 1; type <= 4; type++) RecordLoader.reset(type);
        prefs(context).edit().putInt("combo_count", 0).apply();
    }

    /** Whether the recent history screen is open. */
    public static void setActivityState(Context context, boolean open) {
        prefs(context).edit().putBoolean("recent_open", open).apply();
    }

    /** "Do not show again" on the TTS notice. */
    public static void disableTtsNotice(Context context) {
        setSearchGuideShown(context);
    }
}
