package com.ngcommon.base;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Pixels for dp at the screen density, e.g. 48 dp is 144 px at density 3.
     */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
