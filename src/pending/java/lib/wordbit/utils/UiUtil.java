/*
 * Static helpers for the word screens: they start preset view animations, choose whether an item
 * shows its word or its gloss from the display settings, and turn lists of memo lines into joined
 * text. The memo joiners share one pattern: a line wrapped in $ is a meaning line whose $ markers
 * are stripped only when the show-meaning preference is on, and every other line takes the next
 * entry of a nine-item prefix table. Settings are read from the SettingDataManager,
 * SharedPreferenceManager and AppManager singletons on each call, so results follow the current
 * preferences.
 */
package lib.wordbit.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lib.page.core.BaseApplication2;
import lib.page.core.SharedPreferenceManager;
import lib.page.core.util.AnimationUtil;
import lib.wordbit.AppManager;
import lib.wordbit.R;
import lib.wordbit.data.data3.Item3;
import lib.wordbit.data.user.SettingDataManager;
import lib.wordbit.setting.SettingsConstants;

public class UiUtil {
    public static void hideTodayMemo(View v, long startOffset) {
        // setFillAfter keeps the animation's end state once it finishes; without it the view would
        // return to its unanimated look.
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.disappear_today_memo);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    /**
     * Animates v out after startOffset, while the second view's memo-hide animation starts at once
     * because it is given an offset of 0.
     */
    public static void hideTodayRecord(View v, View v2, long startOffset) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.disappear_today_record);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        v.setAnimation(animation);
        v.startAnimation(animation);

        hideTodayMemo(v2, 0);
    }

    /**
     * Unlike fadeOut, no fill-after is set, so once the animation ends the view shows its own
     * unanimated state.
     */
    public static void fadeIn(View v) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.fade_in);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    public static void fadeInOut(View v) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.fade_in_out);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    public static void fadeOut(View v) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.fade_out);
        animation.setFillAfter(true);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    /**
     * Same as fadeOut but with its own animation resource and a start delay in milliseconds.
     */
    public static void fadeOutFast(View v, long startOffset) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.fade_out_fast);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    public static void setPressScaleListener(View view) {
        // 버튼 잠깐 확대
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Press grows the view from 1.0 to 1.1 on both axes.
                        AnimationUtil.doScale(v, 1.0f, 1.0f, 1.1f, 1.1f, 0, 100, true);
                        break;

                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like release, so a gesture taken away by a parent still
                    // shrinks the view back.
                    case MotionEvent.ACTION_CANCEL:

                        AnimationUtil.doScale(v, 1.1f, 1.1f, 1.0f, 1.0f, 0, 100, false);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs.
                return false;
            }

        });
    }

    public static void showTodayMemo(View v, long startOffset) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.show_today_memo);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    /**
     * Mirror of hideTodayRecord: v appears after startOffset while the memo view starts showing
     * immediately.
     */
    public static void showTodayRecord(View v, View v2, long startOffset) {
        Animation animation = AnimationUtils.loadAnimation(BaseApplication2.getContext(), R.anim.show_today_record);
        animation.setFillAfter(true);
        animation.setStartOffset(startOffset);
        v.setAnimation(animation);
        v.startAnimation(animation);

        showTodayMemo(v2, 0);
    }

    /**
     * Scales the view up to 110%.
     * @param view
     */
    public static void enlargeView( View view){

        AnimationUtil.doScale(view, 1.0f, 1.0f, 1.1f, 1.1f, 0, 100, false);
    }


    /**
     * Picks the word to display according to the word display setting.
     * @param wordItem Item3
     * @param showAlways
     * @return
     */
    public static String getWordForDisplay(Item3 wordItem, boolean showAlways) {

        // Starts from the item's plain word and swaps in the details' display word depending on
        // showAlways and the word-show option.
        String wordToShow = wordItem.getWord();
        SettingDataManager settings = SettingDataManager.INSTANCE;
        String showOption = settings.getWordShowOption();

        // With showAlways, any option other than "never" uses the display word; without it, only
        // "always" does. An option that is neither gives the display word when showAlways is true
        // and the plain word when false.
        if (showAlways) {
            if ( !"never".contentEquals(showOption) ) {
                wordToShow = wordItem.getDetails().getDisplayWord();
            }
        } else {
            if ( "always".contentEquals(showOption)) {
                wordToShow = wordItem.getDetails().getDisplayWord();
            }
        }

        return wordToShow;
    }

    public static String formatNumber(int myNumber) {

        String myString;
        // DecimalFormat groups thousands with the default locale's separator, so 1234567 becomes
        // "1,234,567" where that separator is a comma.
        myString = new DecimalFormat("#,###").format(myNumber);

        return myString;
    }

    public static String getItemText(Item3 item) {

        // Same as getDisplayText with showAlways false, so only an "always" setting reveals the
        // display word or gloss.
        return getDisplayText(item, false);
    }

    public static String getDisplayText(Item3 item, boolean showAlways) {

        String displayText = null;


        AppManager app = AppManager.INSTANCE;
        // The word setting takes precedence over the translation setting; with neither enabled the
        // result stays null.
        if ( app.getDisplayTextManager().isWordEnabled() ) {
            displayText = getWordForDisplay(item, showAlways);
        } else if (app.getDisplayTextManager().isTranslationEnabled()) {
            displayText = getAlternateDisplayText(item, showAlways);
        }

        return displayText;
    }

    public static String getWordIfEnabled(Item3 wordItem) {

        String word = null;
        AppManager app = AppManager.INSTANCE;
        // Returns null when words are disabled and does not fall back to the gloss.
        if ( app.getDisplayTextManager().isWordEnabled() ) {
            word = getWordForDisplay(wordItem, false);
        }

        return word;
    }

    /**
     * 메모 부분에 필요한 텍스트 읽어서 리스트를 만들고 stylize...
     * @param list
     * @return
     */
    public static SpannableStringBuilder buildStyledText(List<String> list) {
        // The prefix is indexed by the count of plain lines seen so far, so i must stay below the
        // table's nine entries.
        String[] prefixList = {"", "", "", "", "", "", "", "", ""};

        StringBuffer sb = new StringBuffer();

        int i = 0;
        for (int l = 0; l < list.size(); l++) {
            String line = list.get(l);
            String numberedLine;
            // A line that both starts and ends with $ is a meaning line; it never consumes a
            // prefix, so numbering counts plain lines only.
            if (line.startsWith("$") && line.endsWith("$")) {
                // check prefs - show meaning or not
                boolean show = SharedPreferenceManager.getBoolean(SettingsConstants.INSTANCE.getMODE_SHOW_MEANING(), false);
                if (show) {
                    // replace removes every $, including any inside the line, not just the
                    // wrapping pair.
                    numberedLine = line.replace("$", "");
                } else {
                    //not show meaning
                    continue;
                }
            } else {
                // 앞에 number prefix
                numberedLine = prefixList[i] + line.trim();
                i++;
            }

            // A newline goes only between lines, so there is no leading or trailing break, and an
            // empty list yields an empty string before tagging.
            if (sb.length() != 0 ) {
                sb.append("\n");
            }
            sb.append(numberedLine);
        }

        // The joined text is handed to TagsHandler for styling, which produces the
        // SpannableStringBuilder returned.
        return TagsHandler.INSTANCE.applyTags(sb.toString());
    }

    /**
     * Takes one newline-separated string instead of a list, and unlike the list joiners keeps a
     * hidden meaning line with its $ markers rather than dropping it. For example "a\n$m$\nb" with
     * the setting off gives "① a", "$m$" and "② b" on three lines.
     */
    public static String numberLines(String line) {
        String[] prefixList = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨"};

        StringBuffer sb = new StringBuffer();

        int i = 0;
        String[] ll = line.split("\n");
        for (int l = 0; l < ll.length; l++) {
            String _line = ll[l];
            // Empty pieces from consecutive newlines are skipped before numbering, so they never
            // consume a prefix.
            if (TextUtils.isEmpty(_line)) {
                continue;
            }
            String numberedLine;
            if (_line.startsWith("$") && _line.endsWith("$")) {
                // check prefs - show meaning or not
                boolean show = SharedPreferenceManager.getBoolean(SettingsConstants.INSTANCE.getMODE_SHOW_MEANING(), false);
                if (show) {
                    numberedLine = _line.replace("$", "");
                } else {
                    // meaning line is kept as it is
                    numberedLine = _line;
                }
            } else {
                numberedLine = prefixList[i] + " " + _line.trim();
                i++;
            }

            if (sb.length() != 0 ) {
                sb.append("\n");
            }
            // Each line is trimmed again here, which also strips spaces a meaning line had just
            // inside its $ markers: "$ m $" ends up as "m".
            sb.append(numberedLine.trim());
        }

        return sb.toString();
    }

    /**
     * numberedLines 를 리턴한다... 주어진 list 로부터..
     * @param list
     * @return
     */
    public static String joinNumberedLines(List<String> list) {
        // Same numbering as numberLines but over a list, with hidden meaning lines dropped
        // entirely and lines joined by newline without a final trim.
        String[] prefixList = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨"};

        StringBuffer sb = new StringBuffer();

        int i = 0;
        for (int l = 0; l < list.size(); l++) {
            String line = list.get(l);
            String numberedLine;
            if (line.startsWith("$") && line.endsWith("$")) {
                // check prefs - show meaning or not
                boolean show = SharedPreferenceManager.getBoolean(SettingsConstants.INSTANCE.getMODE_SHOW_MEANING(), false);
                if (show) {
                    numberedLine = line.replace("$", "");
                } else {
                    //not show meaning
                    continue;
                }
            } else {
                numberedLine = prefixList[i] + " " + line.trim();
                i++;
            }

            if (sb.length() != 0 ) {
                sb.append("\n");
            }
            sb.append(numberedLine);
        }

        return sb.toString();
    }


    /**
     * 메모 한줄... 개행이 빠지고 space
     * @param list
     * @return
     */
    public static String joinNumberedSpaced(List<String> list) {
        // Joins the numbered lines on one line with two spaces between them; ["a", "$m$", "b"]
        // with the setting on gives "① a  m  ② b".
        String[] prefixList = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨"};

        StringBuffer sb = new StringBuffer();

        int i = 0;
        for (int l = 0; l < list.size(); l++) {
            String line = list.get(l);
            String numberedLine;
            if (line.startsWith("$") && line.endsWith("$")) {
                // check prefs - show meaning or not
                boolean show = SharedPreferenceManager.getBoolean(SettingsConstants.INSTANCE.getMODE_SHOW_MEANING(), false);
                if (show) {
                    numberedLine = line.replace("$", "");
                } else {
                    //not show meaning
                    continue;
                }
            } else {
                numberedLine = prefixList[i] + " " + line.trim();
                i++;
            }

            // Only a meaning line can be empty here: "$$" with the setting on becomes "" and is
            // skipped so it adds no extra separator.
            if (TextUtils.isEmpty(numberedLine)) {
                continue;
            }

            if (sb.length() != 0 ) {
                sb.append("  ");
            }
            sb.append(numberedLine.trim());
        }

        return sb.toString();
    }

    /**
     * 메모 한줄... 개행이 빠지고 space
     * @param list
     * @return
     */
    public static String joinNumberedWithSpace(List<String> list) {
        // Differs from joinNumberedSpaced in using a single space and neither skipping nor
        // trimming results, so an empty "$$" line after other text adds an extra space.
        String[] prefixList = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨"};

        StringBuffer sb = new StringBuffer();

        int i = 0;
        for (int l = 0; l < list.size(); l++) {
            String line = list.get(l);
            String numberedLine;
            if (line.startsWith("$") && line.endsWith("$")) {
                // check prefs - show meaning or not
                boolean show = SharedPreferenceManager.getBoolean(SettingsConstants.INSTANCE.getMODE_SHOW_MEANING(), false);
                if (show) {
                    numberedLine = line.replace("$", "");
                } else {
                    //not show meaning
                    continue;
                }
            } else {
                numberedLine = prefixList[i] + " " + line.trim();
                i++;
            }

            if (sb.length() != 0 ) {
                sb.append(" ");
            }
            sb.append(numberedLine);
        }

        return sb.toString();
    }


    /**
     * Appends the items with no separator, so ["ab", "c"] gives "abc"; a null element is appended
     * as the text "null".
     */
    public static String concatStrings(List<String> list) {
        StringBuffer sb = new StringBuffer();

        for (int s = 0; s < list.size(); s++) {
            String k = list.get(s);

            sb.append(k);
        }
        return sb.toString();
    }

    /**
     *
     * @param paramIntPix like 20
     */
    public static int dpToPx(int paramIntPix){
        Resources res = BaseApplication2.getContext().getResources();
        // applyDimension multiplies the dp value by the display density and the cast truncates, so
        // 15 dp at density 1.5 gives 22.5 and returns 22.
        int realPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                paramIntPix, res.getDisplayMetrics()
        );
        return realPixels;
    }

    public static String getAlternateDisplayText(Item3 item, boolean showAlways) {
        String gloss = null;
        // 해석이 바로 나오도록 할 것인지에 대한 옵션. 무조건 나오도록 아니면 하지 않도록...
        SettingDataManager settings = SettingDataManager.INSTANCE;
        // Same rule as getWordForDisplay applied to the translation option: with showAlways the
        // gloss shows unless the option is "never", otherwise only "always" shows it; every other
        // case returns null rather than falling back.
        String showTranslationOption = settings.getTranslationShowOption();

        if (showAlways) {
            if ( ! "never".contentEquals(showTranslationOption) ) {
                gloss = item.getDetails().getGloss();
            }
        } else {
            if ( "always".contentEquals(showTranslationOption) ) {
                gloss = item.getDetails().getGloss();
            }
        }

        return gloss;
    }

    /**
     * Colors the whole input with nonHitsColor, then lays hit-color spans, and bold spans when
     * asked, over every case-insensitive match of each trimmed keyword; blank keywords are
     * skipped.
     */
    public static SpannableString highlightKeywords(String input, String[] keywords, int nonHitsColor, int hitsColor, boolean includeBoldStyle) {

        SpannableString spannable = new SpannableString(input);

        // 전체를 기본 색깔 지정
        CharacterStyle cs = new ForegroundColorSpan(nonHitsColor);
        // Inclusive-inclusive spans also extend over text later inserted at either edge.
        spannable.setSpan(cs, 0, input.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // collect the start positions of every case-insensitive match of each keyword
        for (int k = 0; k < keywords.length; k++) {
            String keyword = keywords[k].trim();

            if (keyword.length() == 0) {
                continue;
            }

            List<String> aHits = new ArrayList<String>();
            // The search restarts one past the previous hit, so overlapping matches all count:
            // "aa" in "aaaa" hits at 0, 1 and 2.
            int i = -1;
            // Positions come from lowercased copies but are applied to the original input, so they
            // line up as long as lowercasing keeps the length unchanged.
            String input_lc = input.toLowerCase();
            String keyword_lc = keyword.toLowerCase();

            while (true) {
                i = input_lc.indexOf(keyword_lc, i + 1);

                if (i == -1) {
                    break;
                } else {
                    aHits.add("" + i);
                }
            }

            for (int j = 0; j < aHits.size(); j++) {
                int hitPos = Integer.parseInt(aHits.get(j));
                // mark hits: highlight every matching keyword with selected color.
                cs = new ForegroundColorSpan(hitsColor);
                // Each span covers the trimmed keyword's length from the hit position.
                spannable.setSpan(cs, hitPos, hitPos + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if (includeBoldStyle) {
                    // mark hits: highlight every matching keyword in bold style
                    StyleSpan ss = new StyleSpan(Typeface.BOLD);
                    spannable.setSpan(ss, hitPos, hitPos + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * An empty list gives an empty string; a single item is returned without a comma.
     */
    public static String joinWithComma(List<String> list) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(list.get(i));
        }

        return sb.toString();
    }

    /**
     * Takes at most the first count items and always appends one trailing space, so ["a", "b",
     * "c"] with count 2 gives "a, b " and count 0 gives " ".
     */
    public static String joinFirstWithComma(List<String> list, int count) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            if (i < count) {
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(list.get(i));
            }
        }

        // 끝에 space
        sb.append(" ");

        return sb.toString();
    }
}
