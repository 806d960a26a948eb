package com.ngcommon.base;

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
        String result = text;
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            result = result.replace(word, strike(word));
        }
        return result;
    }

    private static String strike(String word) {
        StringBuilder builder = new StringBuilder(word.length() * 2);
        for (int i = 0; i < word.length(); i++) {
            builder.append(word.charAt(i)).append(STRIKE);
        }
        return builder.toString();
    }
}
