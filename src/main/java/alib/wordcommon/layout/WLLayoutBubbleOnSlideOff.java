/*
 * Wraps an inflated bubble layout in a LinearLayout and exposes its child views through a public
 * holder, so callers can fill in the bubble text. The constructors only call the superclass. bind
 * must run first: it inflates the layout, attaches it and creates bubbleViews. applyTextColor then
 * recolors the count text through a ThemeManager.ThemeChangeListener passed to dispatchTheme.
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
import android.widget.TextView;

public class WLLayoutBubbleOnSlideOff extends LinearLayout {
    private Context context;
    /**
     * Null until bind runs; callers read and write the bubble's child views through this holder.
     */
    public BubbleHolder bubbleViews;
    private View rootView;
    public WLLayoutBubbleOnSlideOff(Context context) {
        this(context, null);
    }

    public WLLayoutBubbleOnSlideOff(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutBubbleOnSlideOff(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the context and builds the child hierarchy. A second call would add another inflated
     * copy and point bubbleViews at the new copy only.
     */
    public void bind(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        // Inflating with a null parent and attachToRoot false drops the XML root's layout params,
        // so explicit WRAP_CONTENT params are set before the view is added.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_bubble_on_slide_off, null, false);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.rootView = rootView;
        this.addView(this.rootView);

        bubbleViews = new BubbleHolder(this.rootView);
    }

    /**
     * Only the today-count text is recolored, and bind must have set context and bubbleViews
     * first. Each of the twelve listener callbacks sets one color: themes one to ten take a color
     * resource, and themes eleven and twelve parse fixed hex strings.
     */
    public void applyTextColor() {
        ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener() {
            @Override
            public void onTheme1() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_1_main_button_nor));
            }

            @Override
            public void onTheme2() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_2_main_button_nor));

            }

            @Override
            public void onTheme3() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_3_main_button_nor));

            }

            @Override
            public void onTheme4() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_4_main_button_nor));

            }

            @Override
            public void onTheme5() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_5_main_button_nor));

            }

            @Override
            public void onTheme6() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_6_main_button_nor));

            }

            @Override
            public void onTheme7() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_7_main_button_nor));

            }

            @Override
            public void onTheme8() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_8_main_button_nor));

            }

            @Override
            public void onTheme9() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_9_main_button_nor));

            }

            @Override
            public void onTheme10() {
                bubbleViews.textBubbleTodayCount.setTextColor(getResources().getColor(R.color.ntheme_10_main_button_nor));
            }

            @Override
            public void onTheme11() {
                bubbleViews.textBubbleTodayCount.setTextColor(Color.parseColor("#18BCF6"));
            }

            @Override
            public void onTheme12() {
                bubbleViews.textBubbleTodayCount.setTextColor(Color.parseColor("#4ED3F6"));

            }
        });
    }

    /**
     * Looks up the four child views once by id on the inflated root; an id the layout lacks leaves
     * its field null.
     */
    public class BubbleHolder {
        public RelativeLayout container;
        public LinearLayout bubbleTodayCount;
        public TextView textBubbleToday;
        public TextView textBubbleTodayCount;

        BubbleHolder(View rootView) {
            container = (RelativeLayout) rootView.findViewById(R.id.container);
            bubbleTodayCount = (LinearLayout) rootView.findViewById(R.id.bubble_today_count);
            textBubbleToday = (TextView) rootView.findViewById(R.id.textview_bubble_today);
            textBubbleTodayCount = (TextView) rootView.findViewById(R.id.textview_bubble_today_count);
        }
    }
}
