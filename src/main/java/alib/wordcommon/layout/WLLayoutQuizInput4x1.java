/*
 * Provides a four-option single-choice answer panel for a quiz: four button rows, each with a text
 * label, where at most one row is selected at a time. The constructors build nothing, so init must
 * run first to inflate the layout, cache the buttons and labels in QuizInputViews, apply theme
 * styling and attach click handlers. Clicks go through onOptionClicked, which clears every row and
 * then selects the clicked one, or leaves all rows cleared when the clicked row was already
 * selected. Callers fill labels with setTexts, strike out options with setOptionEnabled, read the
 * choice with get_text_selected and clear everything with reset.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.theme.ThemeManager.ThemeChangeListener;

import com.ngcommon.base.StringUtils;
import com.ngcommon.base.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WLLayoutQuizInput4x1 extends LinearLayout {
    /**
     * Holds the views looked up once from the inflated content, so later calls can reach them by
     * position 0 to 3 instead of searching again; button N pairs with text N.
     */
    class QuizInputViews {
        
        public LinearLayout layoutRoot;
        
        public RelativeLayout button1, button2, button3, button4;
        public TextView text1, text2, text3, text4;
        
        public QuizInputViews(View view) {
            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_quiz_input_4x1);
            
            button1 = (RelativeLayout) view.findViewById(R.id.button_input11);
            text1 = (TextView) view.findViewById(R.id.textview_button_input11);
            
            button2 = (RelativeLayout) view.findViewById(R.id.button_input21);
            text2 = (TextView) view.findViewById(R.id.textview_button_input21);
            
            button3 = (RelativeLayout) view.findViewById(R.id.button_input31);
            text3 = (TextView) view.findViewById(R.id.textview_button_input31);
            
            button4 = (RelativeLayout) view.findViewById(R.id.button_input41);
            text4 = (TextView) view.findViewById(R.id.textview_button_input41);
        }
    }
    
    
    private View contentView;
    private QuizInputViews views;
    private Context context;
    
    public WLLayoutQuizInput4x1(Context context) {
        this(context, null);
    }
    
    public WLLayoutQuizInput4x1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * None of the constructors inflates content, so views stays null until init runs and every
     * other method depends on init having been called.
     */
    public WLLayoutQuizInput4x1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * Must be called once before any other method; a second call would add another inflated copy
     * to this view and replace the cached views.
     */
    public void init(Context context) {
        this.context = context;
        Context ctxtApp = this.context.getApplicationContext();
        
        // The inflater is built from the application context, while the context stored above is
        // the one later passed to the theme dispatch.
        LayoutInflater inflater = LayoutInflater.from(ctxtApp);
        // The layout is inflated without a parent, so its own root layout params are not applied;
        // the MATCH_PARENT params set next make the content fill this view.
        LinearLayout layoutContent = (LinearLayout) inflater.inflate(R.layout.layout_quiz_input4x1, null, false);
        layoutContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = layoutContent;
        this.addView(contentView);
        
        // The views must be cached before observeTheme and setClickListeners run, since both
        // dereference views.
        views = new QuizInputViews(contentView);
        
        this.observeTheme();
        
        this.setClickListeners();
    }
    
    
    
    /**
     * Each button reports a fixed position, 0 for the first through 3 for the fourth, which is the
     * index every other method uses.
     */
    private void setClickListeners() {
        views.button1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(0);
            }
        });
        views.button2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(1);
            }
        });
        views.button3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(2);
            }
        });
        views.button4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(3);
            }
        });
    }
    
    /**
     * Implements a toggle-style single choice. For example, with option 2 selected, clicking 2
     * leaves all four cleared, and clicking 0 clears 2 and selects 0; with nothing selected,
     * clicking 1 selects 1.
     */
    private void onOptionClicked(final int tag) {
        // The previously selected index must be read before the rows are cleared below, because
        // clearing wipes the selected state this loop inspects; -1 means none was selected.
        int optionSelected = -1;
        for (int i = 0; i < 4; i++) {
            if (getButton(i).isSelected()) {
                optionSelected = i;
                break;
            }
        }
        
        // Clearing all four rows first keeps at most one row selected, and it also resets each
        // label's line limit through setOptionSelected.
        this.setOptionSelected(0, false);
        this.setOptionSelected(1, false);
        this.setOptionSelected(2, false);
        this.setOptionSelected(3, false);
        
        boolean isOptionSelectedFound = optionSelected != -1;
        // In both branches below, the clicked row was cleared moments ago, so it reads as
        // unselected and ends up selected, unless it was the row that was already selected.
        if (isOptionSelectedFound) {
            // Clicking the row that was already selected leaves it cleared, which deselects it.
            if (tag == optionSelected) {
                // do nothing
            } else {
                // select clicked option
                if (this.getButton(tag).isSelected()) {
                    setOptionSelected(tag, false);
                } else {
                    setOptionSelected(tag, true);
                }
            }
        } else {
            // no option is selected
            // we select the clicked one
            if (this.getButton(tag).isSelected()) {
                setOptionSelected(tag, false);
            } else {
                setOptionSelected(tag, true);
            }
        }
    }
    
    
    /**
     * Sets the label colors of all four options through ViewUtils.setTextColors. The dark set
     * passes white for the first three values and grey for the last; the light set passes dark
     * grey for every value except the third, which is white. The theme callbacks pass true for
     * odd-numbered themes and false for even-numbered ones.
     */
    private void applyThemeColors(boolean darkStyle) {
        if (darkStyle) {
            ViewUtils.setTextColors(views.text1,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#666666"));
            ViewUtils.setTextColors(views.text2,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#666666"));
            ViewUtils.setTextColors(views.text3,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#666666"));
            ViewUtils.setTextColors(views.text4,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#666666"));
        } else {
            ViewUtils.setTextColors(views.text1,
                    Color.parseColor("#212121"),
                    Color.parseColor("#212121"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#212121"));
            ViewUtils.setTextColors(views.text2,
                    Color.parseColor("#212121"),
                    Color.parseColor("#212121"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#212121"));
            ViewUtils.setTextColors(views.text3,
                    Color.parseColor("#212121"),
                    Color.parseColor("#212121"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#212121"));
            ViewUtils.setTextColors(views.text4,
                    Color.parseColor("#212121"),
                    Color.parseColor("#212121"),
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#212121"));
        }
    }
    
    /**
     * Builds a listener with one callback for each theme from 1 through 12 and hands it, with the
     * context saved by init, to ThemeManager.dispatchTheme. Each callback sets the label colors
     * and gives all four buttons the selector drawable with the same number as the theme. It needs
     * init to have set context and views first, and reset calls it again before re-enabling the
     * options.
     */
    public void observeTheme() {
        ThemeChangeListener listener = new ThemeChangeListener() {
            @Override
            public void onTheme1() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_1);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_1);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_1);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_1);
            }
            
            @Override
            public void onTheme2() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_2);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_2);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_2);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_2);
            }
            
            @Override
            public void onTheme3() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_3);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_3);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_3);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_3);
            }
            
            @Override
            public void onTheme4() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_4);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_4);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_4);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_4);
            }
            
            @Override
            public void onTheme5() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_5);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_5);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_5);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_5);
            }
            
            @Override
            public void onTheme6() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_6);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_6);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_6);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_6);
            }
            
            @Override
            public void onTheme7() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_7);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_7);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_7);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_7);
            }
            
            @Override
            public void onTheme8() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_8);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_8);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_8);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_8);
            }
            
            @Override
            public void onTheme9() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_9);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_9);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_9);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_9);
            }
            
            @Override
            public void onTheme10() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_10);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_10);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_10);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_10);
            }
            
            @Override
            public void onTheme11() {
                applyThemeColors(true);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_11);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_11);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_11);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_11);
            }
            
            @Override
            public void onTheme12() {
                applyThemeColors(false);
                views.button1.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_12);
                views.button2.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_12);
                views.button3.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_12);
                views.button4.setBackgroundResource(R.drawable.selector_quiz_input_ntheme_12);
            }
        };
        ThemeManager.dispatchTheme(context, listener);
    }
    
    
    
    /** get */
    private RelativeLayout getButton(int index) {
        // Maps an index from 0 to 3 to its button, and any other index yields null, so callers
        // that use the result without a check need an index in range.
        return index == 0 ? views.button1
                : index == 1 ? views.button2
                        : index == 2 ? views.button3
                                : index == 3 ? views.button4
                                        : null;
    }
    
    /**
     * Uses the same index mapping as getButton, for the labels, and returns null outside 0 to 3.
     */
    private TextView getTextView(int index) {
        return index == 0 ? views.text1
                : index == 1 ? views.text2
                        : index == 2 ? views.text3
                                : index == 3 ? views.text4
                                        : null;
    }
    
    /** set */
    public void setTexts(ArrayList<String> arrText) {
        // Assigns texts in list order starting at option 0. Entries past the fourth are skipped
        // because getTextView returns null for them, options beyond a shorter list keep their
        // current text, and a null list throws on size().
        for (int i = 0; i < arrText.size(); i++) {
            String text = arrText.get(i);
            TextView textView = getTextView(i);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }
    
    public void setOptionEnabled(int index, boolean isOptionEnabled) {
        // An index outside 0 to 3 is ignored without any effect.
        boolean isIndexRangeValid = index >= 0 && index <= 3;
        if (isIndexRangeValid) {
            RelativeLayout button = getButton(index);
            if (button != null) {
                // Any selection on the option is cleared before its enabled state changes, so a
                // disabled option does not stay selected.
                setOptionSelected(index, false);
                button.setEnabled(isOptionEnabled);
                
                TextView textView = this.getTextView(index);
                // Enabling writes the current text back unchanged and does not set the text color.
                if (isOptionEnabled) {
                    String text = textView.getText().toString();
                    textView.setText(text);
                } else {
                    String originalText = textView.getText().toString();
                    // The label's current text is passed through StringUtils.format with itself as
                    // the single argument, the result replaces the label text, and the label is
                    // then drawn grey.
                    String strikeoutText = StringUtils.format(originalText, new String[]{originalText});
                    textView.setText(strikeoutText);
                    textView.setTextColor(Color.parseColor("#666666"));
                }
            }
        }
    }
    
    /**
     * Sets the selected state used by the buttons' selector backgrounds and adjusts the label's
     * line limit: 4 lines while the row is selected, 5 otherwise. The index must be 0 to 3, since
     * getButton returns null for any other value.
     */
    private void setOptionSelected(int index, boolean isSelected) {
        RelativeLayout button = getButton(index);
        button.setSelected(isSelected);
        
        TextView textView = getTextView(index);
        if (isSelected) {
            ViewUtils.setMaxLines(textView, 4);
        } else {
            ViewUtils.setMaxLines(textView, 5);
        }
    }
    
    /** quiz input get/set */
    public String get_text_selected() {
        // Returns the trimmed label of the first selected option, scanning from 0, or the empty
        // string when none is selected; onOptionClicked keeps at most one option selected.
        String strSelected = "";
        
        for (int index = 0; index < 4; index++) {
            RelativeLayout button = getButton(index);
            
            if (button.isSelected()) {
                TextView textView = getTextView(index);
                String text = textView.getText().toString();
                strSelected = text.trim();
                
                // get first one only
                break;
            }
        }
        
        return strSelected;
    }
    
    public void reset() {
        // Theme styling is reapplied first, and then the labels are emptied. The re-enable calls
        // that follow also clear the selection, and the explicit deselect calls after them leave
        // all four rows unselected with a 5-line limit.
        this.observeTheme();
        
        getTextView(0).setText("");
        getTextView(1).setText("");
        getTextView(2).setText("");
        getTextView(3).setText("");
        
        this.setOptionEnabled(0, true);
        this.setOptionEnabled(1, true);
        this.setOptionEnabled(2, true);
        this.setOptionEnabled(3, true);
        
        this.setOptionSelected(0, false);
        this.setOptionSelected(1, false);
        this.setOptionSelected(2, false);
        this.setOptionSelected(3, false);
    }
    
    /**
     * Returns the label text without trimming, unlike get_text_selected; the index must be 0 to 3.
     */
    public String getOptionText(int index) {
        String text = getTextView(index).getText().toString();
        return text;
    }
    
    /**
     * Reads the button's enabled state as set by setOptionEnabled; the index must be 0 to 3.
     */
    public boolean isOptionEnabled(int index) {
        boolean isOptionEnabled = getButton(index).isEnabled();
        return isOptionEnabled;
    }
}
