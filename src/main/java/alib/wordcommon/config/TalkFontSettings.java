/*
 * Reads and writes the three talk font sizes through PreferenceUtils. Each getter passes a
 * preference key and a string resource id to getFontSize, and the setter with the same name prefix
 * writes that same key, so each getter and setter pair shares one key.
 */
package alib.wordcommon.config;

import alib.wordcommon.R;
import alib.wordcommon.util.PreferenceUtils;

/** The font sizes (sp) of a talk item: its example, explanation and words. */
public class TalkFontSettings {

    /**
     * The key must match setExampleFontSize's key; otherwise the size that was set would never be
     * read back.
     */
    public static int getExampleFontSize() {
        return PreferenceUtils.getFontSize("setting_talk_example_font_size", R.string.setting_talk_example_font_size_value);
    }

    public static void setExampleFontSize(int size) {
        PreferenceUtils.setFontSize("setting_talk_example_font_size", size);
    }

    public static int getExplanationFontSize() {
        return PreferenceUtils.getFontSize("setting_talk_explanation_font_size", R.string.setting_talk_explanation_font_size_value);
    }

    public static void setExplanationFontSize(int size) {
        PreferenceUtils.setFontSize("setting_talk_explanation_font_size", size);
    }

    public static int getWordsFontSize() {
        return PreferenceUtils.getFontSize("setting_talk_words_font_size", R.string.setting_talk_words_font_size_value);
    }

    public static void setWordsFontSize(int size) {
        PreferenceUtils.setFontSize("setting_talk_words_font_size", size);
    }
}
