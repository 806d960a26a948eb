package com.igaworks.ssp;

import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the AdPopcorn SSP SDK's visible-area calculator (IGAWorks, an ad SDK, not served):
 * the share of a view's area that shows on the screen, in percent.
 */
public class VisibleAreaCalculator {

    public static int getVisiblePercentage(View view) {
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return (int) (100L * visible.width() * visible.height() / area);
    }
}
