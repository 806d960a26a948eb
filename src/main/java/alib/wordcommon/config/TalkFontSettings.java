package alib.wordcommon.config;

import android.content.Context;
import android.preference.PreferenceManager;

import alib.wordcommon.R;
import lib.core.app.BaseApplication;

/** The font sizes (sp) of a talk item: its example, explanation and words. */
public class TalkFontSettings {

    private static int get(String key, int defaultRes) {
        Context context = BaseApplication.getInstance();
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defaultRes)));
    }

    private static void set(String key, int size) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit().putString(key, String.valueOf(size)).apply();
    }

    public static int getExampleFontSize() {
        return get("setting_talk_example_font_size", R.string.setting_talk_example_font_size_value);
    }

    public static void setExampleFontSize(int size) {
        set("setting_talk_example_font_size", size);
    }

    public static int getExplanationFontSize() {
        return get("setting_talk_explanation_font_size", R.string.setting_talk_explanation_font_size_value);
    }

    public static void setExplanationFontSize(int size) {
        set("setting_talk_explanation_font_size", size);
    }

    public static int getWordsFontSize() {
        return get("setting_talk_words_font_size", R.string.setting_talk_words_font_size_value);
    }

    public static void setWordsFontSize(int size) {
        set("setting_talk_words_font_size", size);
    }
}
