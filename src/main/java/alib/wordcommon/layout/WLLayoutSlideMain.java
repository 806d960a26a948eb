/*
 * Builds a bottom navigator of a previous button, a slide-to-unlock slider and a next button by
 * inflating a layout into this LinearLayout and wiring its controls to a SlideMainListener. setUp
 * must run before showGuide or applyBoardStyle, because it creates the holder and stores the
 * context that both of them and the holder rely on. The holder finds the inflated views and
 * reshapes the slider: it sizes the track and thumb, puts a guide image behind the thumb and an
 * "OK" label on it, and fades the guide as the slide progresses. On each slide state change the
 * listener is told first, then the thumb background is swapped according to mode. showGuide
 * restyles the bar for the current dark or light theme, and applyBoardStyle gives it the fixed
 * board look.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.theme.ThemeManager.ThemeChangeListener;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.DisplayUtils;
import com.ngcommon.base.ViewUtils;
import com.ngcommon.ngslider.NGLayoutSlider;
import com.ngcommon.ngslider.slidetounlock.SlideLayout;
import com.ngcommon.ngslider.slidetounlock.SlideListener;

public class WLLayoutSlideMain extends LinearLayout {
    
    /**
     * Context handed to setUp; the holder reads it for dp conversions and to create views, so it
     * is null and unusable until setUp assigns it.
     */
    private Context context;
    private View rootView;
    /**
     * Chooses how onSlideStateChanged restyles the thumb: 1 follows the current theme, 2 uses the
     * board drawables, and any other value leaves the thumb background as it is.
     */
    private int mode;
    /**
     * Holds every view this class touches; it stays null until setUp runs, so showGuide and
     * applyBoardStyle throw a NullPointerException if called first.
     */
    public SlideMainHolder holder;
    
    public WLLayoutSlideMain(Context context) {
        this(context, null);
    }
    
    public WLLayoutSlideMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * All constructors end here and only call super; no child views exist until setUp is called.
     */
    public WLLayoutSlideMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Callbacks from the navigator: a finished unlock, every slide state change with its new
     * state, and taps on the previous or next containers.
     */
    public interface SlideMainListener {
        public void onUnlocked();
        public void onSliding(boolean slided);
        public void onPrevClick();
        public void onNextClick();
    }
    
    /**
     * Inflates the navigator, builds the holder and attaches the listeners; listener may be null,
     * in which case the slider still restyles itself but nothing is notified. Each call adds
     * another inflated copy and replaces holder, so it is meant to run once.
     */
    public void setUp(Context context, int mode, final SlideMainListener listener) {
        
        // Both fields are assigned before the holder is built, because SlideMainHolder.setupSlider
        // reads context while it runs.
        this.context = context;
        this.mode = mode;
        // With a null parent the inflater gives the root no layout params from the XML, so
        // MATCH_PARENT params are set by hand before the view is added.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.fragment_word_common_content_navigator_slide, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        this.rootView = rootView;
        addView(this.rootView);
        
        holder = new SlideMainHolder(this.rootView);
        holder.prevContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevClick();
                }
            }
        });
        
        // The empty listener still makes the buffer clickable, so taps on it are consumed without
        // triggering previous or next.
        holder.prevRightBuffer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        
        // Forwards slider events to the caller's listener and keeps the thumb artwork in step with
        // the pressed state.
        holder.slider.setSliderListener(new NGLayoutSlider.SliderListener() {

            @Override
            public void onSlideUnlocked() {
                if (listener != null) {
                    listener.onUnlocked();
                }
            }

            @Override
            public void onSlideStateChanged(boolean slided) {

                // The caller is notified before the thumb background changes, so it sees the state
                // change first.
                if (listener != null) {
                    listener.onSliding(slided);
                }

                // 1: background follows the current theme, 2: board background
                switch (WLLayoutSlideMain.this.mode) {
                    case 1:

                        // dispatchTheme receives a callback for each of the twelve themes; each
                        // one chooses that theme's pressed drawable when slided is true and its
                        // normal drawable otherwise.
                        ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener() {

                            @Override
                            public void onTheme1() {
                                // For example, with slided true under theme 1 the thumb gets the
                                // _pre_ntheme1 selector, and when slided goes back to false it
                                // returns to _ntheme1.
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme1 : R.drawable.selector_main_slide_rounded_background_ntheme1);
                            }

                            @Override
                            public void onTheme2() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme2 : R.drawable.selector_main_slide_rounded_background_ntheme2);
                            }

                            @Override
                            public void onTheme3() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme3 : R.drawable.selector_main_slide_rounded_background_ntheme3);
                            }

                            @Override
                            public void onTheme4() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme4 : R.drawable.selector_main_slide_rounded_background_ntheme4);
                            }

                            @Override
                            public void onTheme5() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme5 : R.drawable.selector_main_slide_rounded_background_ntheme5);
                            }

                            @Override
                            public void onTheme6() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme6 : R.drawable.selector_main_slide_rounded_background_ntheme6);
                            }

                            @Override
                            public void onTheme7() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme7 : R.drawable.selector_main_slide_rounded_background_ntheme7);
                            }

                            @Override
                            public void onTheme8() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme8 : R.drawable.selector_main_slide_rounded_background_ntheme8);
                            }

                            @Override
                            public void onTheme9() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme9 : R.drawable.selector_main_slide_rounded_background_ntheme9);
                            }

                            @Override
                            public void onTheme10() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme10 : R.drawable.selector_main_slide_rounded_background_ntheme10);
                            }

                            @Override
                            public void onTheme11() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme11 : R.drawable.selector_main_slide_rounded_background_ntheme11);
                            }

                            @Override
                            public void onTheme12() {
                                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_ntheme12 : R.drawable.selector_main_slide_rounded_background_ntheme12);
                            }
                        });

                        break;
                        
                    case 2:
                        
                        // Board mode ignores the theme and toggles only between the pressed and
                        // normal board selectors.
                        WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(slided ? R.drawable.selector_main_slide_rounded_background_pre_board : R.drawable.selector_main_slide_rounded_background_board);
                        
                        break;
                    // Any other mode only notifies the listener and leaves the thumb background
                    // unchanged.
                    default:
                        break;
                }
            }
        });
        
        holder.nextContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick();
                }
            }
        });
    }
    
    /**
     * Shows the guide and applies dark or light artwork to the track, the prev and next icons and
     * the guide, chosen by ThemeManager.isDarkTheme, then resets the thumb to the current theme's
     * normal drawable.
     */
    public void showGuide() {

        WLLayoutSlideMain.this.holder.guideImage.setVisibility(View.VISIBLE);

        if (ThemeManager.isDarkTheme(getContext())) {
            WLLayoutSlideMain.this.holder.slider.views.area.setBackgroundResource(R.drawable.selector_main_slide_background_area_black);
            holder.prevImage.setImageResource(R.drawable.selector_main_bottom_prev_bk);
            holder.nextImage.setImageResource(R.drawable.selector_main_bottom_next_bk);
            WLLayoutSlideMain.this.holder.guideImage.setImageResource(R.drawable.slide_guide_bk);
        } else {
            WLLayoutSlideMain.this.holder.slider.views.area.setBackgroundResource(R.drawable.selector_main_slide_background_area_light);
            holder.prevImage.setImageResource(R.drawable.selector_main_bottom_prev);
            holder.nextImage.setImageResource(R.drawable.selector_main_bottom_next);
            WLLayoutSlideMain.this.holder.guideImage.setImageResource(R.drawable.slide_guide_lit);
        }
        
        // Only the normal variants are used here, so calling showGuide puts the thumb back in its
        // unpressed look whatever state the slider was in.
        ThemeManager.dispatchTheme(getContext(), new ThemeChangeListener() {

            @Override
            public void onTheme1() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme1);
            }

            @Override
            public void onTheme2() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme2);
            }

            @Override
            public void onTheme3() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme3);
            }

            @Override
            public void onTheme4() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme4);
            }

            @Override
            public void onTheme5() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme5);
            }

            @Override
            public void onTheme6() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme6);
            }

            @Override
            public void onTheme7() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme7);
            }

            @Override
            public void onTheme8() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme8);
            }

            @Override
            public void onTheme9() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme9);
            }

            @Override
            public void onTheme10() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme10);
            }

            @Override
            public void onTheme11() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme11);
            }

            @Override
            public void onTheme12() {
                WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_ntheme12);
            }
        });
    }
    
    /**
     * Hides the guide and applies the board look: dark-variant prev and next icons, board track
     * and thumb, and an OK label coloured to match the current theme.
     */
    public void applyBoardStyle() {

        WLLayoutSlideMain.this.holder.guideImage.setVisibility(View.GONE);

        holder.prevImage.setImageResource(R.drawable.selector_main_bottom_prev_bk);
        holder.nextImage.setImageResource(R.drawable.selector_main_bottom_next_bk);
        WLLayoutSlideMain.this.holder.slider.views.area.setBackgroundResource(R.drawable.selector_main_slide_background_area_board);
        // This sets the unpressed board thumb; later state changes swap it only if mode is 2.
        WLLayoutSlideMain.this.holder.slider.views.thumb.setBackgroundResource(R.drawable.selector_main_slide_rounded_background_board);
        
        // Only the label colour depends on the theme here; each callback loads that theme's
        // main_button_nor colour.
        ThemeManager.dispatchTheme(getContext(), new ThemeChangeListener() {

            @Override
            public void onTheme1() {

                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_1_main_button_nor));

            }

            @Override
            public void onTheme2() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_2_main_button_nor));
            }

            @Override
            public void onTheme3() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_3_main_button_nor));
            }

            @Override
            public void onTheme4() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_4_main_button_nor));
            }

            @Override
            public void onTheme5() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_5_main_button_nor));
            }

            @Override
            public void onTheme6() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_6_main_button_nor));
            }

            @Override
            public void onTheme7() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_7_main_button_nor));
            }

            @Override
            public void onTheme8() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_8_main_button_nor));
            }

            @Override
            public void onTheme9() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_9_main_button_nor));
            }

            @Override
            public void onTheme10() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_10_main_button_nor));
            }

            @Override
            public void onTheme11() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_11_main_button_nor));
            }

            @Override
            public void onTheme12() {
                holder.okText.setTextColor(getContext().getResources().getColor(R.color.ntheme_12_main_button_nor));
            }
        });
    }
    
    /**
     * Inner class, so it uses the outer view's context field and getContext() while it builds and
     * configures the slider.
     */
    class SlideMainHolder {
        LinearLayout navigatorContainer;
        LinearLayout prevContainer;
        RelativeLayout prevButton;
        ImageView prevImage;
        NGLayoutSlider slider;
        ImageView guideImage;
        FrameLayout prevRightBuffer;
        LinearLayout nextContainer;
        RelativeLayout nextButton;
        TextView okText;
        ImageView nextImage;

        /**
         * guideImage and okText are not in the inflated layout; setupSlider creates them, so they
         * are set only once the constructor finishes.
         */
        SlideMainHolder(View rootView) {
            navigatorContainer = (LinearLayout) rootView.findViewById(R.id.container_navigator);
            prevContainer = (LinearLayout) rootView.findViewById(R.id.container_button_prev);
            prevButton = (RelativeLayout) rootView.findViewById(R.id.button_prev);
            prevImage = (ImageView) rootView.findViewById(R.id.imageview_button_prev);
            prevRightBuffer = (FrameLayout) rootView.findViewById(R.id.container_button_prev_right_buffer);
            slider = (NGLayoutSlider) rootView.findViewById(R.id.button_slide);
            // init is called before setupSlider, which works directly on slider.views.
            slider.init(getContext());
            nextContainer = (LinearLayout) rootView.findViewById(R.id.container_button_next);
            nextButton = (RelativeLayout) rootView.findViewById(R.id.button_next);
            nextImage = (ImageView) rootView.findViewById(R.id.imageview_button_next);
            
            setupSlider();
        }
        
        /**
         * Gives the slider a 48 dp tall track and a 120 dp by 48 dp thumb, layers the guide image
         * and the OK label onto it, and links the guide's opacity to slide progress.
         */
        private void setupSlider() {
            
            int contentWidth = (int) DisplayUtils.dpToPx(context, 120);
            int contentHeight = (int) DisplayUtils.dpToPx(context, 48);
            
            slider.views.area.setMinimumHeight(contentHeight);
            // Both the minimum height and the layout param height are set, so the track is fixed
            // at 48 dp instead of only having a 48 dp floor.
            slider.views.area.getLayoutParams().height = contentHeight;
            
            slider.views.thumb.getLayoutParams().width = contentWidth;
            slider.views.thumb.getLayoutParams().height = contentHeight;
            
            // Both backgrounds are cleared so that only the drawables this class sets later on the
            // track and thumb are visible.
            slider.views.slideLayout.setBackgroundColor(Color.TRANSPARENT);
            slider.views.thumb.setBackgroundColor(Color.TRANSPARENT);

            // A full-size, vertically centred container that holds the guide image 13 dp in from
            // the right edge of the track.
            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            container.setGravity(Gravity.CENTER_VERTICAL);
            
            guideImage = new ImageView(context);
            RelativeLayout.LayoutParams guideImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            guideImageParams.rightMargin = (int) DisplayUtils.dpToPx(context, 13);
            guideImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            guideImage.setLayoutParams(guideImageParams);
            // Starts with the light guide; showGuide later replaces it with the image for the
            // current theme.
            guideImage.setImageResource(R.drawable.slide_guide_lit);
            container.addView(guideImage);
            
            // The label is as tall as the thumb and centres its text; the 2 dp bottom margin
            // shifts it slightly above centre.
            RelativeLayout.LayoutParams okTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            okTextParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 2);
            
            okText = new TextView(context);
            // Starts white; applyBoardStyle later recolours it per theme.
            okText.setText("OK");
            okText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            okText.setGravity(Gravity.CENTER);
            okText.setTextColor(Color.WHITE);
            ViewUtils.setFont(context, okText, "font/Quicksand-Bold.ttf");
            okText.setLayoutParams(okTextParams);
            slider.views.thumb.addView(okText);
            
            // Resource id 0 clears the thumb icon, so the OK label alone marks the thumb.
            slider.views.thumbIcon.setImageResource( 0);
            // Index 0 puts the guide container first among the track's children, so it is drawn
            // beneath those already there.
            slider.views.area.addView(container, 0);
            
            slider.views.slideLayout.setSlideListener(new SlideListener() {

                @Override
                public void onSlideProgress(SlideLayout slideLayout, float progress) {
                    // Alpha is 1 - 2 × progress: 0 gives 1, 0.25 gives 0.5 and 0.5 gives 0, so the
                    // guide is gone by half of the travel; beyond that the value drops below zero.
                    guideImage.setAlpha(1 - progress*2);
                }

                @Override
                public void onSlideFinished(SlideLayout slideLayout, boolean locked) {}

                @Override
                public void onSlideStarted(SlideLayout slideLayout) {}

            });
        }
    }
}
