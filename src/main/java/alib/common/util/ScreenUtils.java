/*
 * Converts a dp count into whole pixels for the context's display.
 */
package alib.common.util;

import android.content.Context;
import android.util.TypedValue;

/** Screen unit conversions. */
public class ScreenUtils {

    public static int dpToPx(Context context, int dp) {
        // E.g. 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
