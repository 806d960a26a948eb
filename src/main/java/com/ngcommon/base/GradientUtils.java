package com.ngcommon.base;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gradient background helper.
 */
public final class GradientUtils {
    private GradientUtils() {
    }

    /**
     * Replaces the view's background with a linear gradient through colors, evenly spaced in the
     * given orientation. colors needs at least two entries.
     */
    public static void applyGradient(View view, GradientDrawable.Orientation orientation, int[] colors) {
        view.setBackground(new GradientDrawable(orientation, colors));
    }
}
