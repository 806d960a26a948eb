/*
 * Builds a slide-to-unlock control with a 68 dp by 48 dp thumb by inflating a layout into this
 * LinearLayout. setUp must come first, because it stores the context and creates the holder that
 * applyTheme uses. On each slide state change the QuizOffListener is told first, then the thumb
 * switches between pressed and normal drawables for the dark or light theme. applyTheme sets the
 * close icon and the resting track and thumb drawables.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ngcommon.base.DisplayUtils;
import com.ngcommon.ngslider.NGLayoutSlider;
import com.ngcommon.ngslider.slidetounlock.SlideLayout;
import com.ngcommon.ngslider.slidetounlock.SlideListener;

public class WLLayoutSliderQuizOff extends LinearLayout {
    
    /**
     * Set by setUp before the holder is built, because QuizOffHolder.setupSlider reads it for dp
     * conversions.
     */
    private Context context;
    private View rootView;
    /**
     * Null until setUp runs; applyTheme dereferences it directly.
     */
    public QuizOffHolder holder;
    
    public WLLayoutSliderQuizOff(Context context) {
        this(context, null);
    }
    
    public WLLayoutSliderQuizOff(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WLLayoutSliderQuizOff(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public interface QuizOffListener {
        public void onUnlock();
        public void onSlideChanged(boolean slideFinish);
    }
    
    /**
     * Inflates the control and forwards slider events to listener, which may be null. Each call
     * adds another inflated copy and replaces holder.
     */
    public void setUp(Context context, final QuizOffListener listener) {
        
        this.context = context;
        // Inflated without a parent, so the XML root's layout params are not applied; MATCH_PARENT
        // params are set by hand below.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater
                .from(this.context.getApplicationContext())
                .inflate(R.layout.layout_slider_quiz_off, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        this.rootView = rootView;
        addView(this.rootView);
        
        holder = new QuizOffHolder(this.rootView);
        
        holder.slider.setSliderListener(new NGLayoutSlider.SliderListener() {

            @Override
            public void onSlideUnlocked() {
                if (listener != null) {
                    listener.onUnlock();
                    
                }
            }

            @Override
            public void onSlideStateChanged(boolean slideFinish) {

                // The listener runs before the thumb restyles, and the restyle happens even when
                // listener is null.
                if (listener != null) {
                    listener.onSlideChanged(slideFinish);
                }

                // For example, slideFinish true under a dark theme gives the _pre_black selector;
                // false under a light theme gives the plain _light one.
                if (ThemeManager.isDarkTheme(getContext())) {
                    WLLayoutSliderQuizOff.this.holder.slider.views.thumb.setBackgroundResource(slideFinish ? R.drawable.selector_quiz_slider_button_background_pre_black : R.drawable.selector_quiz_slider_button_background_black);
                } else {
                    WLLayoutSliderQuizOff.this.holder.slider.views.thumb.setBackgroundResource(slideFinish ? R.drawable.selector_quiz_slider_button_background_pre_light : R.drawable.selector_quiz_slider_button_background_light);
                }
            }
        });
    }
    
    /**
     * Uses only the resting drawables, so it also returns a pressed thumb to its normal look.
     */
    public void applyTheme() {
        holder.slider.views.thumbIcon.setImageResource(R.drawable.quiz_close_icon);
        
        if (ThemeManager.isDarkTheme(getContext())) {
            holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_quiz_slider_button_background_black);
            holder.slider.views.area.setBackgroundResource(R.drawable.selector_quiz_slide_rounded_background_black);
        } else {
            holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_quiz_slider_button_background_light);
            holder.slider.views.area.setBackgroundResource(R.drawable.selector_quiz_slide_rounded_background_light);
        }
    }
    
    class QuizOffHolder {
        RelativeLayout container;
        NGLayoutSlider slider;

        QuizOffHolder(View rootView) {
            container = (RelativeLayout) rootView.findViewById(R.id.container);
            slider = (NGLayoutSlider) rootView.findViewById(R.id.button_slide);
            slider.init(getContext());
            
            setupSlider();
        }
        
        /**
         * Fixes the track at 48 dp tall and the thumb at 68 dp by 48 dp, then clears the
         * backgrounds so only drawables set by this class show.
         */
        private void setupSlider() {
            int contentWidth = (int) DisplayUtils.dpToPx(context, 68);
            int contentHeight = (int) DisplayUtils.dpToPx(context, 48);
            
            slider.views.area.setMinimumHeight(contentHeight);
            slider.views.area.getLayoutParams().height = contentHeight;
            
            slider.views.thumb.getLayoutParams().width = contentWidth;
            slider.views.thumb.getLayoutParams().height = contentHeight;
            
            // The params were changed in place, which does not by itself schedule a new layout, so
            // the layout is requested explicitly.
            slider.requestLayout();
            
            slider.views.slideLayout.setBackgroundColor(Color.TRANSPARENT);
            slider.views.thumb.setBackgroundColor(Color.TRANSPARENT);
            
            slider.views.slideLayout.setSlideListener(new SlideListener() {

                @Override
                public void onSlideProgress(SlideLayout slideLayout, float progress) {
                }

                @Override
                public void onSlideFinished(SlideLayout slideLayout, boolean locked) {}

                @Override
                public void onSlideStarted(SlideLayout slideLayout) {}

            });
        }
    }
}
