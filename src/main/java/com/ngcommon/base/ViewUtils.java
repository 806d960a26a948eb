package com.ngcommon.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Static view helpers: fonts from assets, state text colours, line limits and number text.
 */
public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * Loaded typefaces by asset path. A path whose asset could not be loaded maps to null, so it is
     * tried only once.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    private ViewUtils() {
    }

    /**
     * Sets the font from an asset, e.g. "font/Quicksand-Bold.ttf". When the asset is missing or
     * unreadable, the view keeps its current typeface. A null context or view does nothing.
     */
    public static void setFont(Context context, TextView textView, String assetPath) {
        if (context == null || textView == null) {
            return;
        }
        Typeface typeface = loadTypeface(context, assetPath);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    private static Typeface loadTypeface(Context context, String assetPath) {
        synchronized (TYPEFACES) {
            if (TYPEFACES.containsKey(assetPath)) {
                return TYPEFACES.get(assetPath);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // createFromAsset throws when the asset is missing; the caller keeps the default.
                Log.w(TAG, "Font not loaded: " + assetPath, e);
            }
            TYPEFACES.put(assetPath, typeface);
            return typeface;
        }
    }

    /**
     * Text colours by state: pressed, then focused, then checked, else normal.
     */
    public static void setRadioColors(RadioButton radioButton, int pressedColor, int focusedColor, int checkedColor,
            int normalColor) {
        setStateColors(radioButton, android.R.attr.state_checked, pressedColor, focusedColor, checkedColor, normalColor);
    }

    /**
     * Text colours by state: pressed, then focused, then selected, else normal.
     */
    public static void setTextColors(TextView textView, int pressedColor, int focusedColor, int selectedColor,
            int normalColor) {
        setStateColors(textView, android.R.attr.state_selected, pressedColor, focusedColor, selectedColor, normalColor);
    }

    private static void setStateColors(TextView textView, int thirdState, int pressedColor, int focusedColor,
            int thirdColor, int normalColor) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_focused },
                        new int[] { thirdState },
                        new int[] {} },
                new int[] { pressedColor, focusedColor, thirdColor, normalColor }));
    }

    /**
     * Limits the text to maxLines lines. A null view does nothing.
     */
    public static void setMaxLines(TextView textView, int maxLines) {
        if (textView == null) {
            return;
        }
        textView.setMaxLines(maxLines);
    }

    /**
     * Shows the number with the default locale's grouping, e.g. 12345 as "12,345".
     */
    public static void setNumberText(TextView textView, long number) {
        if (textView == null) {
            return;
        }
        textView.setText(NumberFormat.getNumberInstance().format(number));
    }
}
