/*
 * ScrollView that can bring a descendant at any depth into view. scrollToView adds up the
 * descendant's left and top offsets along the parent chain until it reaches this ScrollView. It
 * then builds the child's rectangle in the scroll content's coordinates and uses ScrollView's own
 * on-screen delta calculation to decide how far to scroll vertically.
 */
package lib.core.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public class DeepScrollView extends ScrollView {
    public DeepScrollView(Context context) {
        super(context);
    }

    public DeepScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeepScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The view must be a descendant of this ScrollView, because accumulateOffset only stops
     * walking up the parents when it reaches this view.
     */
    public void scrollToView(final View view) {
        Point vPoint = new Point();

        accumulateOffset(view.getParent(), view, vPoint);

        Rect rect = new Rect(vPoint.x, vPoint.y, vPoint.x + view.getWidth() , vPoint.y + view.getHeight());
        // The delta is positive to scroll down, negative to scroll up, and 0 when the rectangle is
        // already fully on screen.
        int dy = computeScrollDeltaToGetChildRectOnScreen(rect);
        this.smoothScrollBy(0, dy);
    }

    /**
     * Posting defers the measurement, which helps when the target was just added and its position
     * is not final until layout runs.
     */
    public void scrollToViewDelayed(final View view, long delayMillisec) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToView(view);
            }
        }, delayMillisec);
    }

    private void accumulateOffset(ViewParent viewGroup, View self, Point offset) {
        ViewGroup parent = (ViewGroup)viewGroup;

        // Add the view's position within its parent to the running offset.
        offset.x += self.getLeft();
        // Recursion ends when the parent is this ScrollView, so the ScrollView's own left and top
        // are never added to the offset.
        offset.y += self.getTop();
        if (parent != this) {
            // ScrollViewに指定するまで取得する。
            accumulateOffset(parent.getParent(), parent, offset);
        }
    }
}
