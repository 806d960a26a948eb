/*
 * Builds a settings header panel that shows three titled statistics and three learn-level buttons
 * with counts, all inside a layout inflated into this LinearLayout. A caller first constructs the
 * view and calls initView, which inflates the layout, caches its children in a SettingTopHolder,
 * styles them and wires the clicks. The caller then sets the public listener and calls bindData to
 * fill in the text and counts. The listener supplies every title and value and receives every
 * button click. bindData, applyTheme and the click handlers all reach the views through the shared
 * holder, so initView must run first.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.RecordLoader.LoadResultCallback;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.theme.ThemeManager.ThemeChangeListener;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ngcommon.base.AutoResizeTextView;
import com.ngcommon.base.ViewUtils;

import org.json.JSONArray;

public class WLLayoutSettingTopArea extends LinearLayout {

    /**
     * Set by initView, not by the constructors; it is used for inflation, fonts, theme lookups and
     * record loading.
     */
    private Context context;
    private View contentView;
    /**
     * Null until initView runs; every other method dereferences it, so calling bindData or
     * applyTheme first throws NullPointerException.
     */
    private SettingTopHolder viewHolder;

    public WLLayoutSettingTopArea(Context context) {
        this(context, null);
    }

    public WLLayoutSettingTopArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * None of the constructors inflate anything, so the view stays empty and viewHolder stays null
     * until initView is called.
     */
    public WLLayoutSettingTopArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Context context) {
        this.context = context;
        // Inflates with no parent and attachToRoot false, so the root gets no layout params from a
        // parent; the next line supplies MATCH_PARENT in both directions before addView. The cast
        // requires the layout's root element to be a LinearLayout.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.layout_setting_top, null, false);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = root;
        addView(contentView);

        // The holder must exist before applyTheme and bindClickListeners, because both read its
        // fields.
        viewHolder = new SettingTopHolder(contentView);

        applyTheme();
        bindClickListeners();
    }

    /**
     * Fills the header from the listener and from the stored record lists. With no listener set it
     * returns without touching any view, leaving whatever text the layout had. It can be called
     * again to refresh, since each call overwrites the same views.
     */
    public void bindData() {
        if (listener != null) {
            viewHolder.totalTitle.setText(listener.getTotalTitle());
            viewHolder.todayTitle.setText(listener.getTodayTitle());
            viewHolder.maxComboTitle.setText(listener.getMaxComboTitle());
            // Each value getter must return a decimal string within long range; for example "1200"
            // becomes 1200L. Null or non-numeric text makes Long.valueOf throw
            // NumberFormatException. The boxed Long is unboxed at once, so the result equals
            // Long.parseLong.
            ViewUtils.setNumberText(viewHolder.totalValue, Long.valueOf(listener.getTotalValue()).longValue());
            ViewUtils.setNumberText(viewHolder.todayValue, Long.valueOf(listener.getTodayValue()).longValue());
            ViewUtils.setNumberText(viewHolder.maxComboValue, Long.valueOf(listener.getMaxComboValue()).longValue());

            // Level 1 is the same number the dontKnow button reports in bindClickListeners, so
            // this count goes with that button. The shown count is the number of entries in the
            // array handed to the callback.
            RecordLoader.loadRecords(context, 1, new LoadResultCallback() {
                @Override
                public void onResult(boolean isSuccess, JSONArray array) {
                    ViewUtils.setNumberText(viewHolder.dontKnowText, array.length());
                }
            });

            // Level 2 pairs with confusedButton in the same way, and its count likewise comes from
            // the array length.
            RecordLoader.loadRecords(context, 2, new LoadResultCallback() {
                @Override
                public void onResult(boolean isSuccess, JSONArray array) {
                    ViewUtils.setNumberText(viewHolder.confusedText, array.length());
                }
            });

            // The learned count is the words recorded as learned (level 3), the list that
            // learnedButton opens.
            JSONArray jMemorizedWordArray = ThemeManager.getLearnedItems(context);
            ViewUtils.setNumberText(viewHolder.learnedText, jMemorizedWordArray.length());

        }
    }

    /**
     * 값을 바인딩 하지 않고 클릭 이벤트 핸들러만 초기화.
     */
    private void bindClickListeners() {
        // Each button reports a fixed level: dontKnow sends 1, confused sends 2 and learned sends
        // 3. The first two match the levels bindData loads counts for. The listener is read when
        // the click happens, not when the handler is attached, so it may be assigned after
        // initView; a click with no listener does nothing.
        viewHolder.dontKnowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLearnLevelClicked(1);
                }
            }
        });
        viewHolder.confusedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLearnLevelClicked(2);
                }
            }
        });
        viewHolder.learnedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLearnLevelClicked(3);
                }
            }
        });
    }

    /**
     * Sets fonts, border and text colors, button backgrounds, chevrons and icons for either the
     * dark or the light palette. It then lets ThemeManager choose the top container's background
     * from twelve numbered themes. It only overwrites properties, so it can be re-run, but it
     * needs initView to have built the holder.
     */
    public void applyTheme() {
        // The three title views receive the same font asset path on every run.
        ViewUtils.setFont(context, viewHolder.totalTitle, "font/Quicksand-Medium.ttf");
        ViewUtils.setFont(context, viewHolder.todayTitle, "font/Quicksand-Medium.ttf");
        ViewUtils.setFont(context, viewHolder.maxComboTitle, "font/Quicksand-Medium.ttf");
        // This dark check only chooses between the two fixed palettes below. The numbered theme
        // chosen afterwards sets only topContainer, so any palette can combine with any numbered
        // theme.
        if (ThemeManager.isDarkTheme(context)) {
            // Black theme

            viewHolder.bottomBorderLeft.setBackgroundColor(Color.parseColor("#545454"));
            viewHolder.bottomBorderRight.setBackgroundColor(Color.parseColor("#545454"));

            viewHolder.dontKnowButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_black);
            viewHolder.confusedButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_black);
            viewHolder.learnedButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_black);

            viewHolder.dontKnowArrow.setImageResource(R.drawable.setting_chevron_bk);
            viewHolder.confusedArrow.setImageResource(R.drawable.setting_chevron_bk);
            viewHolder.learnedArrow.setImageResource(R.drawable.setting_chevron_bk);

            viewHolder.dontKnowText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.confusedText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.learnedText.setTextColor(Color.parseColor("#ffffff"));

            viewHolder.dontKnowIcon.setImageResource(R.drawable.record_dontknow_icon_bk);
            viewHolder.confusedIcon.setImageResource(R.drawable.record_confused_icon_bk);
            viewHolder.learnedIcon.setImageResource(R.drawable.record_learned_icon_bk);

        } else {
            viewHolder.bottomBorderLeft.setBackgroundColor(Color.parseColor("#cdcdcd"));
            viewHolder.bottomBorderRight.setBackgroundColor(Color.parseColor("#cdcdcd"));

            viewHolder.dontKnowButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_light);
            viewHolder.confusedButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_light);
            viewHolder.learnedButton.setBackgroundResource(R.drawable.selector_setting_top_background_learnlevel_ntheme_light);

            viewHolder.dontKnowArrow.setImageResource(R.drawable.setting_chevron_lit);
            viewHolder.confusedArrow.setImageResource(R.drawable.setting_chevron_lit);
            viewHolder.learnedArrow.setImageResource(R.drawable.setting_chevron_lit);

            viewHolder.dontKnowText.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.confusedText.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.learnedText.setTextColor(Color.parseColor("#4a4a4a"));

            viewHolder.dontKnowIcon.setImageResource(R.drawable.record_dontknow_icon);
            viewHolder.confusedIcon.setImageResource(R.drawable.record_confused_icon);
            viewHolder.learnedIcon.setImageResource(R.drawable.record_learned_icon);
        }

        // Each of the twelve callbacks sets topContainer's background to the
        // ntheme_N_main_button_nor color with the same N. Which callback runs is decided inside
        // ThemeManager.dispatchTheme, not here.
        ThemeManager.dispatchTheme(context, new ThemeChangeListener() {
            @Override
            public void onTheme1() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_1_main_button_nor));
            }

            @Override
            public void onTheme2() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_2_main_button_nor));
            }

            @Override
            public void onTheme3() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_3_main_button_nor));
            }

            @Override
            public void onTheme4() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_4_main_button_nor));
            }

            @Override
            public void onTheme5() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_5_main_button_nor));
            }

            @Override
            public void onTheme6() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_6_main_button_nor));
            }

            @Override
            public void onTheme7() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_7_main_button_nor));
            }

            @Override
            public void onTheme8() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_8_main_button_nor));
            }

            @Override
            public void onTheme9() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_9_main_button_nor));
            }

            @Override
            public void onTheme10() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_10_main_button_nor));
            }

            @Override
            public void onTheme11() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_11_main_button_nor));
            }

            @Override
            public void onTheme12() {
                viewHolder.topContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_12_main_button_nor));
            }
        });
    }

    /**
     * Public and never assigned by this class; the caller sets it. bindData and all three click
     * handlers check it for null before use.
     */
    public SettingTopListener listener;

    /**
     * Supplies the header's titles and values and receives learn-level clicks. The three value
     * getters return strings that bindData parses as long, so they must hold plain decimal
     * numbers.
     */
    public interface SettingTopListener {
        /**
         * learnLevel is 1, 2 or 3, as sent by the dontKnow, confused and learned buttons
         * respectively.
         */
        void onLearnLevelClicked(int learnLevel);

        String getTotalTitle();

        String getTodayTitle();

        String getMaxComboTitle();

        String getTotalValue();

        String getTodayValue();

        String getMaxComboValue();
    }

    /**
     * Caches child views found once by id, so later binds and theme passes reuse them instead of
     * searching again. As a non-static inner class, each holder keeps a reference to its enclosing
     * WLLayoutSettingTopArea.
     */
    class SettingTopHolder {
        public LinearLayout topContainer;
        public AutoResizeTextView totalTitle;
        public AutoResizeTextView todayTitle;
        public AutoResizeTextView maxComboTitle;
        public TextView totalValue;
        public TextView todayValue;
        public TextView maxComboValue;
        public LinearLayout bottomContainer;
        public FrameLayout bottomBorderLeft;
        public FrameLayout bottomBorderRight;
        public LinearLayout dontKnowButton;
        public LinearLayout confusedButton;
        public LinearLayout learnedButton;
        public AutoResizeTextView dontKnowText;
        public AutoResizeTextView confusedText;
        public AutoResizeTextView learnedText;
        public ImageView dontKnowArrow;
        public ImageView confusedArrow;
        public ImageView learnedArrow;
        public ImageView dontKnowIcon;
        public ImageView confusedIcon;
        public ImageView learnedIcon;

        /**
         * Each cast assumes the layout declares that id with a matching view type; a mismatch
         * throws ClassCastException here. An id absent from the layout makes findViewById return
         * null, leaving that field null.
         */
        public SettingTopHolder(View root) {
            topContainer = (LinearLayout) root.findViewById(R.id.container_setting_top_top);
            totalTitle = (AutoResizeTextView) root.findViewById(R.id.textview_setting_top_total_title);
            todayTitle = (AutoResizeTextView) root.findViewById(R.id.textview_setting_top_today_title);
            maxComboTitle = (AutoResizeTextView) root.findViewById(R.id.textview_setting_top_maxcombo_title);
            totalValue = (TextView) root.findViewById(R.id.textview_setting_top_total_value);
            todayValue = (TextView) root.findViewById(R.id.textview_setting_top_today_value);
            maxComboValue = (TextView) root.findViewById(R.id.textview_setting_top_maxcombo_value);
            bottomContainer = (LinearLayout) root.findViewById(R.id.container_setting_top_bottom);
            bottomBorderLeft = (FrameLayout) root.findViewById(R.id.border_setting_top_bottom_left);
            bottomBorderRight = (FrameLayout) root.findViewById(R.id.border_setting_top_bottom_right);
            dontKnowButton = (LinearLayout) root.findViewById(R.id.button_learnlevel_dontknow);
            confusedButton = (LinearLayout) root.findViewById(R.id.button_learnlevel_confused);
            learnedButton = (LinearLayout) root.findViewById(R.id.button_learnlevel_learned);
            dontKnowText = (AutoResizeTextView) root.findViewById(R.id.textview_learnlevel_dontknow);
            confusedText = (AutoResizeTextView) root.findViewById(R.id.textview_learnlevel_confused);
            learnedText = (AutoResizeTextView) root.findViewById(R.id.textview_learnlevel_learned);
            dontKnowArrow = (ImageView) root.findViewById(R.id.imageview_arrow_dontknow);
            confusedArrow = (ImageView) root.findViewById(R.id.imageview_arrow_confused);
            learnedArrow = (ImageView) root.findViewById(R.id.imageview_arrow_learnd);
            dontKnowIcon = (ImageView) root.findViewById(R.id.imageview_icon_learnlevel_unknown);
            confusedIcon = (ImageView) root.findViewById(R.id.imageview_icon_learnlevel_uncertain);
            learnedIcon = (ImageView) root.findViewById(R.id.imageview_icon_learnlevel_learned);
        }
    }


}
