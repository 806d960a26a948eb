package com.ngcommon.base;

import java.util.Arrays;

/**
 * String helpers.
 */
public final class StringUtils {
    /**
     * Combining long stroke overlay: placed after a character, it draws a line through it.
     */
    private static final char STRIKE = '\u0336';

    private StringUtils() {
    }

    /**
     * Returns text with every occurrence of each word struck through, as plain characters, so the
     * result works wherever a String does. For example format("abc", {"abc"}) gives
     * "a\u0336b\u0336c\u0336". Null or empty words are skipped.
     */
    public static String format(String text, String[] words) {
        if (text == null || words == null) {
            return text;
        }
        boolean[] struck = new boolean[text.length()];
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
                Arrays.fill(struck, i, i + word.length(), true);
            }
        }
        StringBuilder result = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            result.append(text.charAt(i));
            if (struck[i]) {
                result.append(STRIKE);
            }
        }
        return result.toString();
    }
}
