/*
 * A FrameLayout that stores the system window insets it receives and paints the insetForeground
 * drawable over the four inset strips along its edges. init reads the drawable and turns drawing
 * off. fitSystemWindows saves the insets, turns drawing back on when a drawable exists, and
 * schedules a redraw. An optional callback hears each inset change.
 */
package alib.wordcommon.search;

import alib.wordcommon.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable insetForeground;
    private Rect insets;
    private Rect scrimBounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);

        init(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);

        init(context, attrs, defStyleRes);
    }

    /**
     * Drawing stays off until insets arrive, since draw() has nothing to paint before then.
     */
    private void init(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyleRes, 0);

        if (a == null)
            return;

        insetForeground = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);

        a.recycle();

        setWillNotDraw(true);
    }

    /**
     * Copies the insets so later changes to the passed Rect don't affect drawing. Returning true
     * marks them as consumed.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);

        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null)
            insetsCallback.onInsetsChanged(insets);

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (insets == null || insetForeground == null)
            return;

        int sc = canvas.save();
        // Undoes scrolling, so the strips stay at the view's visible edges.
        canvas.translate(getScrollX(), getScrollY());

        // Top
        scrimBounds.set(0, 0, width, insets.top);
        insetForeground.setBounds(scrimBounds);
        insetForeground.draw(canvas);

        // Bottom
        scrimBounds.set(0, height - insets.bottom, width, height);
        insetForeground.setBounds(scrimBounds);
        insetForeground.draw(canvas);

        // Left
        scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
        insetForeground.setBounds(scrimBounds);
        insetForeground.draw(canvas);

        // Right
        scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
        insetForeground.setBounds(scrimBounds);
        insetForeground.draw(canvas);

        canvas.restoreToCount(sc);
    }

    /**
     * Lets the drawable request redraws of this view while it is attached, and the callback is
     * cleared again on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (insetForeground != null)
            insetForeground.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (insetForeground != null)
            insetForeground.setCallback(null);
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        this.insetsCallback = callback;
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
