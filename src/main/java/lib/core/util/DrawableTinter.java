package lib.core.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Tints a drawable in place with a colour resource.
 */
public final class DrawableTinter {
    private DrawableTinter() {
    }

    /**
     * The drawable is mutated first, so other drawables built from the same resource keep their
     * colour. The instance passed in is the one tinted. A null context or drawable does nothing.
     */
    public static void tint(Context context, int colorResId, Drawable drawable) {
        if (context == null || drawable == null) {
            return;
        }
        int color = ContextCompat.getColor(context, colorResId);
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}
