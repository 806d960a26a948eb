package com.ngcommon.ngslider.slidetounlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Track whose first child is a thumb that the user drags horizontally from its laid-out place to
 * the track's right edge. Releasing it at the end unlocks; either way it then slides back.
 */
public class SlideLayout extends FrameLayout {
    /**
     * Releasing at or past this fraction of the track counts as reaching the end.
     */
    private static final float UNLOCK_PROGRESS = 0.95f;
    private static final long RESET_DURATION_MS = 200;

    private SlideListener slideListener;
    private boolean dragging;
    /**
     * Finger x minus the thumb's offset at touch down, so the thumb does not jump under the finger.
     */
    private float touchOffsetX;
    private ValueAnimator resetAnimator;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture from the thumb's own children (e.g. a label), so they cannot swallow it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return isOnThumb(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View thumb = getThumb();
        if (thumb == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnThumb(event)) {
                    return false;
                }
                if (resetAnimator != null) {
                    resetAnimator.cancel();
                }
                dragging = true;
                touchOffsetX = event.getX() - thumb.getTranslationX();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (slideListener != null) {
                    slideListener.onSlideStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                moveThumb(thumb, event.getX() - touchOffsetX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && getProgress(thumb) >= UNLOCK_PROGRESS;
                if (slideListener != null) {
                    slideListener.onSlideFinished(this, !unlocked);
                }
                slideBack(thumb);
                return true;
            default:
                return dragging;
        }
    }

    private View getThumb() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean isOnThumb(MotionEvent event) {
        View thumb = getThumb();
        if (thumb == null || thumb.getVisibility() != VISIBLE) {
            return false;
        }
        float x = event.getX() - thumb.getTranslationX();
        float y = event.getY();
        return x >= thumb.getLeft() && x < thumb.getRight() && y >= thumb.getTop() && y < thumb.getBottom();
    }

    /**
     * How far the thumb can move: from its laid-out place to the track's right padding edge.
     */
    private float getMaxOffset(View thumb) {
        return Math.max(0, getWidth() - getPaddingRight() - thumb.getRight());
    }

    private float getProgress(View thumb) {
        float max = getMaxOffset(thumb);
        return max > 0 ? thumb.getTranslationX() / max : 0f;
    }

    private void moveThumb(View thumb, float offset) {
        float clamped = Math.max(0, Math.min(offset, getMaxOffset(thumb)));
        thumb.setTranslationX(clamped);
        if (slideListener != null) {
            slideListener.onSlideProgress(this, getProgress(thumb));
        }
    }

    private void slideBack(final View thumb) {
        resetAnimator = ValueAnimator.ofFloat(thumb.getTranslationX(), 0f);
        resetAnimator.setDuration(RESET_DURATION_MS);
        resetAnimator.addUpdateListener(animation -> moveThumb(thumb, (Float) animation.getAnimatedValue()));
        resetAnimator.start();
    }
}
