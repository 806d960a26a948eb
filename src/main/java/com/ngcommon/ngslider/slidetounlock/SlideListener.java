package com.ngcommon.ngslider.slidetounlock;

/**
 * Callbacks of a SlideLayout drag, in the order started, progress (any number), finished.
 */
public interface SlideListener {
    /**
     * The user put a finger on the thumb.
     */
    void onSlideStarted(SlideLayout slideLayout);

    /**
     * progress is how far the thumb is along the track, from 0 (start) to 1 (end). It is also
     * reported while the thumb slides back after release.
     */
    void onSlideProgress(SlideLayout slideLayout, float progress);

    /**
     * The finger left the thumb. locked is false when the thumb was released at the end of the
     * track (unlocked), true otherwise.
     */
    void onSlideFinished(SlideLayout slideLayout, boolean locked);
}
