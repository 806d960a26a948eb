package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library (not served here): a ListView that moves a row by its
 * drag handle and reports the drop. A touch that starts on a shown view with the drag handle id
 * lifts that row: a picture of it follows the finger while its own place stays blank, and the
 * list scrolls while the finger is near its top or bottom edge. On release the listener gets
 * (from, to), where to is the index the row takes once it is taken out of its old place (the row
 * under the picture's middle). Nothing is reordered here: the listener moves the data and
 * notifies the adapter. The list is expected to have no header or footer views.
 */
public class DragSortListView extends ListView {

    /**
     * Receives a finished drag; called only when the row lands on another index.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Share of the list's height, at the top and at the bottom, where a drag scrolls the list. */
    private static final float EDGE_FRACTION = 0.15f;
    private static final float SCROLL_STEP_DP = 6f;

    private int dragHandleId = View.NO_ID;
    private DropListener dropListener;

    private int dragFrom = INVALID_POSITION;
    private Bitmap floatBitmap;
    private int floatLeft;
    private int floatTop;
    /** The finger's y minus the lifted row's top at the start of the drag. */
    private int touchOffset;
    private boolean edgeScrolling;
    private final Paint floatPaint = new Paint();
    private final Rect handleRect = new Rect();

    private final Runnable edgeScroll = new Runnable() {
        @Override
        public void run() {
            int step = dragFrom == INVALID_POSITION ? 0 : edgeScrollStep();
            if (step == 0) {
                edgeScrolling = false;
                return;
            }
            scrollListBy(step);
            invalidate();
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(200);
    }

    /**
     * Sets the id of the view, inside each row, that starts a drag when touched.
     */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloat((int) ev.getY());
                finishDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The lifted row is not drawn in its place; its picture is drawn on top instead.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (dragFrom != INVALID_POSITION && getFirstVisiblePosition() + indexOfChild(child) == dragFrom) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, floatLeft, floatTop, floatPaint);
        }
    }

    /**
     * Lifts the row under (x, y) if the point is on its shown drag handle.
     */
    private boolean startDrag(int x, int y) {
        if (dragHandleId == View.NO_ID) {
            return false;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown() || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        handle.getDrawingRect(handleRect);
        offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains(x, y)) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        floatLeft = row.getLeft();
        floatTop = row.getTop();
        touchOffset = y - row.getTop();
        dragFrom = position;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    private void moveFloat(int y) {
        floatTop = y - touchOffset;
        invalidate();
        if (!edgeScrolling && edgeScrollStep() != 0) {
            edgeScrolling = true;
            postOnAnimation(edgeScroll);
        }
    }

    /**
     * Pixels to scroll per frame: negative near the top edge, positive near the bottom, else 0.
     */
    private int edgeScrollStep() {
        int middle = floatTop + floatBitmap.getHeight() / 2;
        int edge = (int) (getHeight() * EDGE_FRACTION);
        int step = Math.max(1, (int) (SCROLL_STEP_DP * getResources().getDisplayMetrics().density));
        if (middle < edge && canScrollList(-1)) {
            return -step;
        }
        if (middle > getHeight() - edge && canScrollList(1)) {
            return step;
        }
        return 0;
    }

    /**
     * The index of the shown row under the middle of the lifted row's picture; above the first
     * shown row gives the first, below the last gives the last.
     */
    private int dropPosition() {
        int count = getChildCount();
        if (count == 0) {
            return dragFrom;
        }
        int middle = floatTop + floatBitmap.getHeight() / 2;
        int first = getFirstVisiblePosition();
        int to = first + count - 1;
        for (int i = 0; i < count; i++) {
            if (middle < getChildAt(i).getBottom() + getDividerHeight()) {
                to = first + i;
                break;
            }
        }
        return Math.max(0, Math.min(to, getCount() - 1));
    }

    private void finishDrag(boolean drop) {
        int from = dragFrom;
        int to = drop ? dropPosition() : from;
        dragFrom = INVALID_POSITION;
        removeCallbacks(edgeScroll);
        edgeScrolling = false;
        floatBitmap.recycle();
        floatBitmap = null;
        invalidate();
        if (to != from && dropListener != null) {
            dropListener.drop(from, to);
        }
    }
}
