/*
 * Builds the main action bar: a clock and date area, a category button with progress text, and a
 * row of icon buttons. These views are public fields, so callers can attach listeners and set
 * content. bind inflates the layout, looks up each view, hides the day/night button and picks the
 * buttons to show from appType. refreshTime fills the clock and date from the current time, and
 * applyTheme recolors text, background and icons for the dark or light theme. setCategory updates
 * the category labels, and all of these need bind to have run.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.AutoResizeTextView;
import com.ngcommon.base.TimeFormatUtils;
import com.ngcommon.base.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lib.core.ui.ThemeApplier;

public class WLLayoutMainActionBar extends LinearLayout {
    private Context context;
    private View rootView;
    private LinearLayout actionBarContainer, datetimeContainer;
    private RelativeLayout dateTimeBox;
    public LinearLayout mainActionBar, mainActionBarHide;
    public TextView ampmText, clockText, dateText;
    public RelativeLayout categoryButton, searchButton, settingButton;
    public LinearLayout daynightButton, shareButton, wrongListButton, listButton, wordlistButton;
    public ImageView daynightIcon, shareIcon, searchIcon, settingIcon, wrongListIcon, listIcon, wordlistIcon;
    public AutoResizeTextView categoryText;
    public TextView categoryProgressText;
    public ImageView categoryExpandIcon;

    public WLLayoutMainActionBar(Context context) {
        this(context, null);
    }

    public WLLayoutMainActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutMainActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(Context context, int appType) {
        this.context = context;
        ThemeApplier.apply(this.context, ThemeManager.getThemeSetting());
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.layout_word_content_actionbar, null, false);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.rootView = rootView;
        this.addView(this.rootView);

        actionBarContainer = (LinearLayout) this.rootView.findViewById(R.id.main_action_bar_container);

        //date time view
        datetimeContainer = (LinearLayout) this.rootView.findViewById(R.id.datetime_container);
        dateTimeBox = (RelativeLayout) this.rootView.findViewById(R.id.promoVerticalDateTimeBox);
        ampmText = (TextView) this.rootView.findViewById(R.id.textview_ampm);
        clockText = (TextView) this.rootView.findViewById(R.id.textview_clock);
        dateText = (TextView) this.rootView.findViewById(R.id.textview_date);

        //main action bar
        mainActionBar = (LinearLayout) this.rootView.findViewById(R.id.main_actionbar);
        mainActionBarHide = (LinearLayout) this.rootView.findViewById(R.id.main_actionbar_hide);

        //category button
        categoryButton = (RelativeLayout) this.rootView.findViewById(R.id.category_button);
        daynightButton = (LinearLayout) this.rootView.findViewById(R.id.button_daynight_mode);
        daynightIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_daynight_mode);
        // Hidden here unconditionally; nothing else in this class makes it visible again, so a
        // caller that wants it must set its visibility itself.
        daynightButton.setVisibility(GONE);
        categoryExpandIcon = (ImageView) this.rootView.findViewById(R.id.imageview_category_menu_expand_more);
        categoryText = (AutoResizeTextView) this.rootView.findViewById(R.id.category_text);
        categoryProgressText = (TextView) this.rootView.findViewById(R.id.category_text_progress);

        listButton = (LinearLayout) this.rootView.findViewById(R.id.list_button);
        listIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_list);

        wordlistButton = (LinearLayout) this.rootView.findViewById(R.id.wd_wordlist_button);
        wordlistIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_wordlist);

        //share button
        shareButton = (LinearLayout) this.rootView.findViewById(R.id.button_share);
        shareIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_share);

        //search button
        searchButton = (RelativeLayout) this.rootView.findViewById(R.id.button_search);
        searchIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_search);

        //setting button
        settingButton = (RelativeLayout) this.rootView.findViewById(R.id.button_setting);
        settingIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_setting);

        //wrong list button
        wrongListButton = (LinearLayout) this.rootView.findViewById(R.id.button_wronglist);
        wrongListIcon = (ImageView) this.rootView.findViewById(R.id.imageview_button_wronglist);

        // appType 1 shows the list and word-list buttons and hides the wrong-list button, and 2
        // does the reverse. Any other value leaves all three as the inflated layout declares them.
        if (appType == 1) {
            listButton.setVisibility(VISIBLE);
            wordlistButton.setVisibility(VISIBLE);
            wrongListButton.setVisibility(GONE);
        } else if (appType == 2) {
            listButton.setVisibility(GONE);
            wordlistButton.setVisibility(GONE);
            wrongListButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The full bar and its hidden variant are mutually exclusive: true shows mainActionBar and
     * removes mainActionBarHide from layout, and false does the reverse.
     */
    public void setActionBarVisible(boolean visible) {
        mainActionBar.setVisibility(visible ? VISIBLE : GONE);
        mainActionBarHide.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * A negative timestamp yields an empty string. Otherwise a new SimpleDateFormat per call
     * formats the time in the default locale and time zone. For example, 13:05 gives "13:05" with
     * "HH:mm" and "01:05" with "hh:mm". An invalid pattern makes the SimpleDateFormat constructor
     * throw.
     */
    public static String formatTime(long timestamp, String pattern) {
        if (timestamp < 0)
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns two lines: the date, then the weekday. Under the English language code, the weekday's
     * first character is upper-cased.
     */
    private String formatDateAndTime(long millis) {
        String dateString = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE);
        String weekdayString = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY);

        // Only the English code gets the upper-cased first letter; other languages keep the
        // weekday exactly as DateUtils formatted it.
        if (ThemeManager.getLanguageCode() == ThemeManager.LANGUAGE_ENGLISH) {
            String firstChar = weekdayString.substring(0, 1);
            weekdayString = weekdayString.replaceFirst(firstChar, firstChar.toUpperCase());
        }

        return String.format("%s\n%s", dateString, weekdayString);
    }

    /**
     * The 24-hour setting picks the branch. When it is on, the AM/PM label is hidden and "HH:mm"
     * is used. Otherwise the label shows AM when Calendar.AM_PM is 0 (Calendar.AM) and PM
     * otherwise, and "hh:mm" gives the 12-hour value. The date text is the same in both branches.
     * Only ampmText's visibility is set here, so after hideTimeViews the clock and date stay
     * hidden while their text keeps updating.
     */
    public void refreshTime() {
        long nowMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();

        if (TimeFormatUtils.is24HourFormat(context)) {
            ampmText.setVisibility(GONE);
            clockText.setText(formatTime(nowMillis, "HH:mm"));
            dateText.setText(formatDateAndTime(nowMillis));
        } else {
            int ampm = cal.get(Calendar.AM_PM);
            ampmText.setVisibility(VISIBLE);
            ampmText.setText((ampm == 0) ? "AM" : "PM");
            clockText.setText(formatTime(nowMillis, "hh:mm"));
            dateText.setText(formatDateAndTime(nowMillis));
        }
    }

    /**
     * Hides all three time texts; refreshTime later makes only the AM/PM label visible again, and
     * only in 12-hour mode.
     */
    public void hideTimeViews() {
        clockText.setVisibility(GONE);
        ampmText.setVisibility(GONE);
        dateText.setVisibility(GONE);
    }

    /**
     * Line limits are set before the theme branch so they hold for both themes. The dark branch
     * uses a dark background, light text and the _bk icon selectors, and the light branch the
     * reverse. The AM/PM and progress colors are the same in both branches.
     */
    public void applyTheme() {
        ViewUtils.setMaxLines(clockText, 3);
        ViewUtils.setMaxLines(ampmText, 8);
        ViewUtils.setMaxLines(dateText, 3);

        if (ThemeManager.isDarkTheme(context)) {
            actionBarContainer.setBackgroundColor(Color.parseColor("#111111"));

            clockText.setTextColor(Color.parseColor("#ffffff"));
            ampmText.setTextColor(Color.parseColor("#9b9b9b"));
            dateText.setTextColor(Color.parseColor("#ffffff"));

            searchIcon.setImageResource(R.drawable.selector_button_main_search_bk);
            settingIcon.setImageResource(R.drawable.selector_button_main_setting_bk);

            categoryExpandIcon.setImageResource(R.drawable.selector_actionbar_category_black);
            categoryText.setTextColor(Color.parseColor("#cdcdcd"));
            categoryProgressText.setTextColor(Color.parseColor("#7e7e7e"));

            listIcon.setImageResource(R.drawable.selector_button_main_list_bk);
            wordlistIcon.setImageResource(R.drawable.selector_button_main_wordlist_bk);
            shareIcon.setImageResource(R.drawable.selector_button_main_share_bk);

            wrongListIcon.setImageResource(R.drawable.selector_button_main_wrong_list_bk);
        } else {
            actionBarContainer.setBackgroundColor(Color.parseColor("#e0e0e0"));

            clockText.setTextColor(Color.parseColor("#4a4a4a"));
            ampmText.setTextColor(Color.parseColor("#9b9b9b"));
            dateText.setTextColor(Color.parseColor("#4a4a4a"));

            searchIcon.setImageResource(R.drawable.selector_button_main_search_light);
            settingIcon.setImageResource(R.drawable.selector_button_main_setting_light);

            categoryExpandIcon.setImageResource(R.drawable.selector_actionbar_category_light);
            categoryText.setTextColor(Color.parseColor("#4a4a4a"));
            categoryProgressText.setTextColor(Color.parseColor("#7e7e7e"));

            listIcon.setImageResource(R.drawable.selector_button_main_list_light);
            wordlistIcon.setImageResource(R.drawable.selector_button_main_wordlist_light);
            shareIcon.setImageResource(R.drawable.selector_button_main_share);

            wrongListIcon.setImageResource(R.drawable.selector_button_main_wrong_list_light);
        }

        // Language code 2700 gets line spacing 3dp tighter (negative extra, multiplier 1.0) and a
        // fixed 13dp date size. Other codes keep the layout's values, and nothing here restores
        // them after a switch away from 2700.
        if (ThemeManager.getLanguageCode() == 2700) {
            dateText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -3, this.getResources().getDisplayMetrics()), 1.0f);
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
    }

    /**
     * Asks the category button to lay out again once both texts are set, so its size can follow
     * the new text lengths.
     */
    public void setCategory(String category, String progress) {
        categoryText.setText(category);
        categoryProgressText.setText(progress);
        categoryButton.requestLayout();
    }
}
