package lib.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps one view and offers chainable setters for it. Every setter returns this wrapper and does
 * nothing when the wrapped view is null or is not of the kind the setter needs (e.g. text on an
 * ImageView).
 */
public class ViewWrapper {
    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    /**
     * The wrapped view, or null when the lookup that built this wrapper found nothing.
     */
    public View getView() {
        return view;
    }

    public ViewWrapper clicked(View.OnClickListener listener) {
        View v = getView();
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return this;
    }

    public ViewWrapper text(CharSequence text) {
        View v = getView();
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
        return this;
    }

    /**
     * Without formatArgs the resource text is set as it is, so a '%' in it is kept. With them the
     * resource is a format string, e.g. "%1$d / %2$d" with 5, 12 gives "5 / 12".
     */
    public ViewWrapper text(int resId, Object... formatArgs) {
        View v = getView();
        if (v instanceof TextView) {
            Context context = v.getContext();
            if (formatArgs == null || formatArgs.length == 0) {
                ((TextView) v).setText(context.getText(resId));
            } else {
                ((TextView) v).setText(context.getString(resId, formatArgs));
            }
        }
        return this;
    }

    public ViewWrapper textColor(int color) {
        View v = getView();
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }
        return this;
    }

    /**
     * resId is a drawable resource; 0 removes the background.
     */
    public ViewWrapper background(int resId) {
        View v = getView();
        if (v != null) {
            v.setBackgroundResource(resId);
        }
        return this;
    }

    public ViewWrapper click() {
        View v = getView();
        if (v != null) {
            v.performClick();
        }
        return this;
    }

    public ViewWrapper backgroundColor(int color) {
        View v = getView();
        if (v != null) {
            v.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * resId is a drawable resource; 0 clears the image.
     */
    public ViewWrapper image(int resId) {
        View v = getView();
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(resId);
        }
        return this;
    }

    public ViewWrapper image(Drawable drawable) {
        View v = getView();
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(drawable);
        }
        return this;
    }

    public ViewWrapper visible() {
        return visibility(View.VISIBLE);
    }

    public ViewWrapper invisible() {
        return visibility(View.INVISIBLE);
    }

    public ViewWrapper gone() {
        return visibility(View.GONE);
    }

    public ViewWrapper visibleOrGone(boolean visible) {
        return visibility(visible ? View.VISIBLE : View.GONE);
    }

    private ViewWrapper visibility(int visibility) {
        View v = getView();
        if (v != null) {
            v.setVisibility(visibility);
        }
        return this;
    }
}
