package com.ngcommon.ngslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ngcommon.base.DisplayUtils;
import com.ngcommon.ngslider.slidetounlock.SlideLayout;
import com.ngcommon.ngslider.slidetounlock.SlideListener;

/**
 * Slide-to-unlock control: a thumb that the user drags across an area. Releasing it at the end of
 * the area reports an unlock. init builds the child views in code; views holds them for styling.
 */
public class NGLayoutSlider extends FrameLayout {
    private static final int DEFAULT_THUMB_SIZE_DP = 48;

    /**
     * Callbacks of the slider. onSlideStateChanged(true) comes when the thumb is touched and
     * onSlideStateChanged(false) when it is released; an unlock follows the release.
     */
    public interface SliderListener {
        void onSlideUnlocked();

        void onSlideStateChanged(boolean slided);
    }

    /**
     * The views built by init. area holds slideLayout (the track, on top) and anything a caller
     * adds beneath it; slideLayout holds thumb, which holds thumbIcon centred.
     */
    public static class Views {
        public RelativeLayout area;
        public SlideLayout slideLayout;
        public RelativeLayout thumb;
        public ImageView thumbIcon;
    }

    /**
     * Null until init runs.
     */
    public Views views;
    private SliderListener sliderListener;

    public NGLayoutSlider(Context context) {
        super(context);
    }

    public NGLayoutSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NGLayoutSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the area, the track, a 48 x 48 dp thumb at the start and its icon, replacing any
     * children this view had. Call it once, before using views.
     */
    public void init(Context context) {
        removeAllViews();
        int thumbSize = (int) DisplayUtils.dpToPx(context, DEFAULT_THUMB_SIZE_DP);
        Views built = new Views();

        built.area = new RelativeLayout(context);
        built.area.setMinimumHeight(thumbSize);

        built.slideLayout = new Track(context);
        // Installs the forwarding listener, so the slider hears the track before any caller
        // listener is set.
        built.slideLayout.setSlideListener(null);

        built.thumb = new RelativeLayout(context);
        built.thumb.setGravity(Gravity.CENTER);

        built.thumbIcon = new ImageView(context);
        built.thumb.addView(built.thumbIcon, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        built.slideLayout.addView(built.thumb, new FrameLayout.LayoutParams(thumbSize, thumbSize,
                Gravity.START | Gravity.CENTER_VERTICAL));
        built.area.addView(built.slideLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(built.area, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        views = built;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setSliderListener(SliderListener listener) {
        this.sliderListener = listener;
    }

    private void onThumbPressed() {
        if (sliderListener != null) {
            sliderListener.onSlideStateChanged(true);
        }
    }

    private void onThumbReleased(boolean locked) {
        if (sliderListener != null) {
            sliderListener.onSlideStateChanged(false);
        }
        // Read again: the state callback may have removed the listener.
        if (!locked && sliderListener != null) {
            sliderListener.onSlideUnlocked();
        }
    }

    /**
     * Track that passes every callback to the slider as well as to the listener a caller sets on
     * views.slideLayout, so that setting one does not cut the slider off.
     */
    private class Track extends SlideLayout {
        Track(Context context) {
            super(context);
        }

        @Override
        public void setSlideListener(final SlideListener listener) {
            super.setSlideListener(new SlideListener() {
                @Override
                public void onSlideStarted(SlideLayout slideLayout) {
                    onThumbPressed();
                    if (listener != null) {
                        listener.onSlideStarted(slideLayout);
                    }
                }

                @Override
                public void onSlideProgress(SlideLayout slideLayout, float progress) {
                    if (listener != null) {
                        listener.onSlideProgress(slideLayout, progress);
                    }
                }

                @Override
                public void onSlideFinished(SlideLayout slideLayout, boolean locked) {
                    if (listener != null) {
                        listener.onSlideFinished(slideLayout, locked);
                    }
                    onThumbReleased(locked);
                }
            });
        }
    }
}
