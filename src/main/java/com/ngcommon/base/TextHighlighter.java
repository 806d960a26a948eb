package com.ngcommon.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours given words inside a text.
 */
public final class TextHighlighter {
    private TextHighlighter() {
    }

    /**
     * Returns text in textColor with every occurrence of each word in highlightColor. ignoreCase
     * makes "Run" match "run". Null or empty words are skipped; a null text gives "".
     */
    public static CharSequence highlight(String text, String[] words, int textColor, int highlightColor,
            boolean ignoreCase) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (words == null) {
            return spannable;
        }
        for (String word : words) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            int start = 0;
            while (start + word.length() <= text.length()) {
                if (text.regionMatches(ignoreCase, start, word, 0, word.length())) {
                    spannable.setSpan(new ForegroundColorSpan(highlightColor), start, start + word.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += word.length();
                } else {
                    start++;
                }
            }
        }
        return spannable;
    }
}
