/*
 * Builds one category block of a verb-conjugation popup: a header with a category label and title,
 * up to eight rows that pair a subtitle with a conjugated form, and a tap target that reads the
 * rows aloud. The constructor inflates a left-to-right or right-to-left layout, and bind then
 * creates the view holder, fills the header and rows, and applies theme colours and widths, in
 * that order. getSubtitle and setHeader pick strings and backgrounds by comparing the category or
 * title with string resources for the current language from MoreInfoSettings. A tap collects
 * spoken phrases into pendingTexts through addPair, and speakNext plays them one at a time through
 * TtsManager. Each speech-complete callback checks collecting and pendingTexts before it moves on.
 */
package lib.wordbit.moreinfo;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import lib.page.core.BaseApplication2;
import lib.wordbit.R;
import lib.wordbit.ThemeHelper;

import unnamed.DimenUtil;
import unnamed.TextFormatter;
import unnamed.TtsManager;

/**
 * A LinearLayout that inflates its row layout into itself, so findViewById on this view finds
 * every row widget. It has no usable holder until bind has run at least once.
 */
public class WLLayoutConjugationPopupCategory extends LinearLayout {
    /**
     * Null until bind assigns it. applyTheme and the click handler read through it, so calling
     * applyTheme before bind would dereference null.
     */
    public ConjugationRowHolder holder;
    /**
     * Set to true by the click handler and checked by each speech-complete callback before it
     * speaks the next phrase. No shown code sets it back to false.
     */
    public boolean collecting;
    /**
     * Queue of phrases for the current tap. It is replaced by a new list on every tap and consumed
     * from index 0 as each phrase finishes.
     */
    private ArrayList<String> pendingTexts;

    /**
     * Caches the header views and sixteen row cells (eight left and right pairs) so the rest of
     * the class does not repeat findViewById lookups.
     */
    class ConjugationRowHolder {
        LinearLayout conjugationPart;
        TextView categoryText, titleText;
        ImageView ttsButton;
        View divider;
        LinearLayout contentArea;
        TextView leftLine1, rightLine1, leftLine2, rightLine2, leftLine3, rightLine3, leftLine4, rightLine4,
                leftLine5, rightLine5, leftLine6, rightLine6, leftLine7, rightLine7, leftLine8, rightLine8;

        /**
         * Looks up every view once from the inflated root. Both layouts chosen in the constructor
         * must define all of these ids, or the matching field stays null and a later call on it
         * fails.
         */
        public ConjugationRowHolder(View initView) {
            LinearLayout holder;
            holder = initView.findViewById(R.id.holder);
            divider = initView.findViewById(R.id.divider);
            LinearLayout totalArea = initView.findViewById(R.id.total_area);
            conjugationPart = initView.findViewById(R.id.conjugation_part);
            categoryText = initView.findViewById(R.id.textviewCategory);
            titleText = initView.findViewById(R.id.textview_title);
            ttsButton = initView.findViewById(R.id.button_tts_image);
            contentArea = initView.findViewById(R.id.content_area);
            leftLine1 = initView.findViewById(R.id.textview_line_left1);
            rightLine1 = initView.findViewById(R.id.textview_line_right1);
            leftLine2 = initView.findViewById(R.id.textview_line_left2);
            rightLine2 = initView.findViewById(R.id.textview_line_right2);
            leftLine3 = initView.findViewById(R.id.textview_line_left3);
            rightLine3 = initView.findViewById(R.id.textview_line_right3);
            leftLine4 = initView.findViewById(R.id.textview_line_left4);
            rightLine4 = initView.findViewById(R.id.textview_line_right4);
            leftLine5 = initView.findViewById(R.id.textview_line_left5);
            rightLine5 = initView.findViewById(R.id.textview_line_right5);
            leftLine6 = initView.findViewById(R.id.textview_line_left6);
            rightLine6 = initView.findViewById(R.id.textview_line_right6);
            leftLine7 = initView.findViewById(R.id.textview_line_left7);
            rightLine7 = initView.findViewById(R.id.textview_line_right7);
            leftLine8 = initView.findViewById(R.id.textview_line_left8);
            rightLine8 = initView.findViewById(R.id.textview_line_right8);
        }
    }

    /**
     * The layout is chosen once, here, by language. Switching language afterwards does not
     * re-inflate this view.
     */
    public WLLayoutConjugationPopupCategory(Context context) {
        super(context);

        // Arabic and Hebrew get the right-to-left variant. Every other language, including one
        // that matches none of the checks below, uses the default row layout.
        if (!MoreInfoSettings.INSTANCE.isArabic() && !MoreInfoSettings.INSTANCE.isHebrew()) {
            inflate(context, R.layout.layout_moreinfo_conju_popup_row, this);
        } else {
            inflate(context, R.layout.layout_moreinfo_conju_popup_row_rtl, this);
        }
    }

    /**
     * Returns the left-column label for row index y (0 to 7). Arabic and Hebrew choose a masculine
     * or feminine string by exact match of the title against one title resource. German, Spanish,
     * French and Italian choose a variant by the category. No language branch and no case matches
     * y of 6 or 7 outside Arabic, or any y when no language check passes, so the result stays
     * null.
     */
    private String getSubtitle(String category, String title, int y) {
        String result = null;
        // The language checks are tested in this order and only the first true one applies, so a
        // setting that reported two languages would follow the earlier branch.
        if (MoreInfoSettings.INSTANCE.isArabic()) {
            switch (y) {
                case 0:
                    // contentEquals needs the whole title to equal the resource string. A title
                    // that differs only in spacing falls to the feminine branch. The same rule
                    // holds for every case below.
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_ar_feminine);
                    }
                    break;
                case 1:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_ar_feminine);
                    }
                    break;
                case 2:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_ar_feminine);
                    }
                    break;
                case 3:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_ar_feminine);
                    }
                    break;
                case 4:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_ar_feminine);
                    }
                    break;
                case 5:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_ar_feminine);
                    }
                    break;
                case 6:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle7_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle7_ar_feminine);
                    }
                    break;
                case 7:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_ar))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle8_ar_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle8_ar_feminine);
                    }
                    break;
            }
        } else if (MoreInfoSettings.INSTANCE.isGerman()) {
            // German defines only indices 0 to 5, so y of 6 or 7 returns null here.
            switch (y) {
                case 0:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_de);
                    break;
                case 1:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_de);
                    break;
                case 2:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_de);
                    break;
                case 3:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_de);
                    break;
                case 4:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_de);
                    break;
                case 5:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_de);
                    // Only the sixth German row has a second variant. It is chosen when the
                    // category equals ThemeColors.getLabel(11) exactly.
                    if (category.contentEquals(ThemeColors.getLabel(11))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_de_imperative);
                    }
                    break;
            }
        } else if (MoreInfoSettings.INSTANCE.isSpanish()) {
            // Spanish uses the same test for all six rows: a category equal to
            // ThemeColors.getOtherLabel(16) switches each row to its _imperative string.
            switch (y) {
                case 0:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_es);
                    // The default string is assigned first and then overwritten, so the fallback
                    // needs no else branch.
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_es_imperative);
                    }
                    break;
                case 1:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_es);
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_es_imperative);
                    }
                    break;
                case 2:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_es);
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_es_imperative);
                    }
                    break;
                case 3:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_es);
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_es_imperative);
                    }
                    break;
                case 4:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_es);
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_es_imperative);
                    }
                    break;
                case 5:
                    result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_es);
                    if (category.contentEquals(ThemeColors.getOtherLabel(16))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_es_imperative);
                    }
                    break;
            }
        } else if (MoreInfoSettings.INSTANCE.isFrench()) {
            // French switches all six rows to the _subjonctif strings when the category equals the
            // subjonctif category resource exactly. Any other category, including the other moods
            // that setHeader tells apart, uses the plain strings.
            switch (y) {
                case 0:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_fr);
                    }
                    break;
                case 1:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_fr);
                    }
                    break;
                case 2:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_fr);
                    }
                    break;
                case 3:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_fr);
                    }
                    break;
                case 4:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_fr);
                    }
                    break;
                case 5:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_fr_subjonctif);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_fr);
                    }
                    break;
            }
        } else if (MoreInfoSettings.INSTANCE.isHebrew()) {
            // Hebrew reaches this branch only when isArabic is false. It mirrors the Arabic rule
            // with the Hebrew title resource but covers six rows instead of eight.
            switch (y) {
                case 0:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_he_feminine);
                    }
                    break;

                case 1:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_he_feminine);
                    }
                    break;

                case 2:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_he_feminine);
                    }
                    break;

                case 3:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_he_feminine);
                    }
                    break;

                case 4:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_he_feminine);
                    }
                    break;

                case 5:
                    if (title.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_title01_he))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_he_masculine);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_he_feminine);
                    }
                    break;
            }
        } else if (MoreInfoSettings.INSTANCE.isItalian()) {
            // Italian has one alternate set, chosen when the category exactly equals the
            // congiuntivo category resource.
            switch (y) {
                case 0:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle1_it);
                    }
                    break;

                case 1:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle2_it);
                    }
                    break;
                case 2:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle3_it);
                    }
                    break;
                case 3:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle4_it);
                    }
                    break;
                case 4:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle5_it);
                    }
                    break;
                case 5:
                    if (category.contentEquals(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_it_congiuntivo);
                    } else {
                        result = BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subtitle6_it);
                    }
                    break;
            }
        }

        // May be null. bind passes the value straight to TextView.setText, which displays null as
        // an empty label.
        return result;
    }

    /**
     * Prepares a German form for speech. A lone "-" yields null, which tells addPair to skip that
     * row. Otherwise every hyphen and parenthesis is removed: "(werde)" becomes "werde" and
     * "ge-sprochen" becomes "gesprochen".
     */
    private String cleanConjugation(String conjugation) {
        String resultStr = "";
        // Only an exact "-" counts as empty. A value such as "- -" still goes through the replace
        // path and comes back as " ".
        if (conjugation.contentEquals("-")) {
            resultStr = null;
        } else {
            // String.replace removes every occurrence, not only the first, so nested or repeated
            // marks all disappear.
            resultStr = conjugation.replace("-", "");
            resultStr = resultStr.replace("(", "");
            resultStr = resultStr.replace(")", "");
        }
        return resultStr;
    }

    /**
     * Turns one displayed row into one phrase and appends it to pendingTexts, so pendingTexts must
     * already hold a fresh list. The click handler creates it just before its addPair calls. Each
     * phrase is the pronoun, one space, then the form.
     */
    private void addPair(String pronoun, String conjugation) {

        String ttsText = null;

        // Only German cleans the form and can drop a row. Other languages always append a phrase,
        // even when both cells are empty, which gives a single space.
        if (MoreInfoSettings.INSTANCE.isGerman()) {
            conjugation = cleanConjugation(conjugation);
            // A null form means the row showed just "-", so nothing is queued and the spoken list
            // is one shorter than the visible rows.
            if (conjugation != null) {
                ttsText = String.format(Locale.US, "%s %s", pronoun, conjugation);
            }
        } else if (MoreInfoSettings.INSTANCE.isSpanish()) {
            // "Uds." first, otherwise "Ud." would already have consumed its prefix
            pronoun = pronoun.replace("Uds.", "Ustedes");
            pronoun = pronoun.replace("Ud.", "Usted");
            // For example the pronoun "Ud." with the form "habla" becomes the phrase "Usted
            // habla", so the speech engine reads the full word instead of the abbreviation.
            ttsText = String.format(Locale.US, "%s %s", pronoun, conjugation);
        } else {
            // Locale.US keeps the format independent of the device locale. With plain %s it only
            // joins the two strings with a space.
            ttsText = String.format(Locale.US, "%s %s", pronoun, conjugation);
        }

        // Always true outside German, because the other branches assign the formatted string
        // unconditionally.
        if (ttsText != null) {
            pendingTexts.add(ttsText);
        }
    }

    /**
     * Speaks the head of the list and, from the completion callback, removes it and recurses, so
     * the phrases play strictly one after another. The first phrase of a tap passes start 0 to
     * TtsManager.speak and every later one passes 1.
     */
    private void speakNext(final ArrayList<String> pendings, int start) {
        // Stops the chain once every phrase has been removed. It also covers a German tap where
        // every row was "-".
        if (pendings.size() == 0) return;

        String toSpeak = pendings.get(0);
        // The head is removed only in the callback, after it has been spoken, not before speak is
        // called. If speech never completes, the list keeps its head and nothing further plays.
        TtsManager.getInstance().speak(toSpeak, new TtsManager.OnSpeechComplete() {
            @Override
            public void complete() {
                // The identity check ends an old chain when a newer tap has replaced pendingTexts
                // with a new list. Without it, two taps would interleave phrases from both lists.
                if (collecting && pendingTexts == pendings) {
                    pendings.remove(0);
                    speakNext(pendings, 1);
                }
            }
        }, start);
    }

    /**
     * Sets both header texts and colours the category label by substring match against category
     * resources for the current language. The branches are checked in order, so the first resource
     * the category contains wins, and any category that matches none takes the imperative
     * background. When no language check passes, only the texts are set.
     */
    private void setHeader(String category, String title) {
        holder.categoryText.setText(category);
        holder.titleText.setText(title);
        // contains is used here, unlike the exact matches in getSubtitle, so a category label with
        // extra words around the resource text still gets the matching background.
        if (MoreInfoSettings.INSTANCE.isArabic()) {
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_ar_0108_present))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 현재형
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_ar_0916_past))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 과거형
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령형
            }
        } else if (MoreInfoSettings.INSTANCE.isGerman()) {
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_de_0106_indikativ))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 직설법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_de_0711_konjunktiv))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 가정법
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령형
            }
        } else if (MoreInfoSettings.INSTANCE.isSpanish()) {
            // Spanish and French titles are set to 12 dip. Other languages keep the size from the
            // layout, and nothing here restores it.
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_es_0110_indicativo))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 직설법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_es_1116_subjuntivo))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 가정법
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령형
            }
        } else if (MoreInfoSettings.INSTANCE.isFrench()) {
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0106_indicatif))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 직설법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_0710_subjonctif))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 접속법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_fr_1112_conditionnel))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conditional); // 조건법
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령법
            }
        } else if (MoreInfoSettings.INSTANCE.isHebrew()) {
            // For Hebrew, present, past and future reuse the indicative, conditional and
            // subjunctive backgrounds, so the background names do not match the tense.
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_he_0102_present))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 현재
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_he_0304_past))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conditional); // 과거
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_he_0506_future))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 미래
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령법
            }
        } else if (MoreInfoSettings.INSTANCE.isItalian()) {
            if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_0108_indicativo))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_indicative); // 직설법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_0910_condizionale))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conditional); // 조건법
            } else if (category.contains(BaseApplication2.getAppContext().getString(R.string.conjugation_popup_category_it_1114_congiuntivo))) {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_conjunctive_subjunctive); // 접속법
            } else {
                holder.categoryText.setBackgroundResource(R.drawable.selector_conjugation_popup_category_title_imperative); // 명령법
            }
        }
    }

    /**
     * Requires bind to have set holder first. bind calls this as its last step, and it can be
     * called again later to re-colour the block.
     */
    public void applyTheme() {
        holder.categoryText.setTextColor(ThemeColors.getTextColor());
        holder.divider.setBackgroundResource(ThemeHelper.getBackgroundRes());
        int color = ThemeColors.getAccentColor();
        // All eight right-hand cells take the accent colour, including rows 7 and 8 that may be
        // hidden, so they are already coloured if a later bind shows them.
        holder.rightLine1.setTextColor(color);
        holder.rightLine2.setTextColor(color);
        holder.rightLine3.setTextColor(color);
        holder.rightLine4.setTextColor(color);
        holder.rightLine5.setTextColor(color);
        holder.rightLine6.setTextColor(color);
        holder.rightLine7.setTextColor(color);
        holder.rightLine8.setTextColor(color);

        // The speaker icon comes from ThemeHelper, like the divider background above, so both
        // follow the same theme source.
        holder.ttsButton.setImageResource(ThemeHelper.getIconRes());

        // Only these three languages get the wider left column. Others keep the layout's own
        // widths and padding, and nothing here resets them if the language changes on an existing
        // view.
        if (MoreInfoSettings.INSTANCE.isSpanish() || MoreInfoSettings.INSTANCE.isFrench() || MoreInfoSettings.INSTANCE.isItalian()) {
            // Left padding is 10 dp and right padding is 8 dp, both converted to pixels by
            // DimenUtil.
            holder.contentArea.setPadding(DimenUtil.dp(10), 0, DimenUtil.dp(8), DimenUtil.dp(0));

            LinearLayout.LayoutParams leftParam;
            // The cast requires each left cell to sit directly inside a LinearLayout in the
            // inflated layout. Otherwise getLayoutParams returns another type and the cast throws.
            leftParam = (LinearLayout.LayoutParams) holder.leftLine1.getLayoutParams();
            // Only rows 1 to 6 are widened to 100 dp, which fits these languages' six-row tables.
            // Rows 7 and 8 keep their layout width.
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine1.setLayoutParams(leftParam);

            leftParam = (LinearLayout.LayoutParams) holder.leftLine2.getLayoutParams();
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine2.setLayoutParams(leftParam);

            leftParam = (LinearLayout.LayoutParams) holder.leftLine3.getLayoutParams();
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine3.setLayoutParams(leftParam);

            leftParam = (LinearLayout.LayoutParams) holder.leftLine4.getLayoutParams();
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine4.setLayoutParams(leftParam);

            leftParam = (LinearLayout.LayoutParams) holder.leftLine5.getLayoutParams();
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine5.setLayoutParams(leftParam);

            leftParam = (LinearLayout.LayoutParams) holder.leftLine6.getLayoutParams();
            leftParam.width = DimenUtil.dp(100);
            holder.leftLine6.setLayoutParams(leftParam);
        }
    }

    /**
     * Fills the block from scratch: a new holder, a new tap listener, then the header, the rows in
     * index order, and finally the theme. items[y] goes to row y+1, so three items fill rows 1 to
     * 3 and leave the rest with whatever text they had before.
     */
    public void bind(final String category, final String title, String[] items) {
        // A new holder on every bind. The lookups run against this view's own inflated children,
        // so the same views are found each time.
        holder = new ConjugationRowHolder(this);
        // The listener reads the TextViews at tap time, not the items array, so it speaks exactly
        // what is displayed after TextFormatter ran.
        holder.conjugationPart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collecting = true;
                // A new list per tap starts a new chain. The old chain's callback sees that
                // pendingTexts no longer refers to its own list and stops.
                pendingTexts = new ArrayList<>();
                addPair(holder.leftLine1.getText().toString(), holder.rightLine1.getText().toString());
                addPair(holder.leftLine2.getText().toString(), holder.rightLine2.getText().toString());
                addPair(holder.leftLine3.getText().toString(), holder.rightLine3.getText().toString());
                addPair(holder.leftLine4.getText().toString(), holder.rightLine4.getText().toString());
                addPair(holder.leftLine5.getText().toString(), holder.rightLine5.getText().toString());
                addPair(holder.leftLine6.getText().toString(), holder.rightLine6.getText().toString());
                // Only Arabic speaks rows 7 and 8. Other languages queue six rows even if a longer
                // items array filled and showed the last two.
                if (MoreInfoSettings.INSTANCE.isArabic()) {
                    addPair(holder.leftLine7.getText().toString(), holder.rightLine7.getText().toString());
                    addPair(holder.leftLine8.getText().toString(), holder.rightLine8.getText().toString());
                }
                // Speaking starts only after every row has been queued, so speakNext sees the full
                // list from the first phrase.
                speakNext(pendingTexts, 0);
            }
        });

        // The header is set before the rows. setHeader uses only holder and the two strings, so
        // its result does not depend on the loop.
        setHeader(category, title);

        // The index y serves as the row slot and as the subtitle key, so items must follow the
        // subtitle order of getSubtitle for the labels to line up.
        for (int y = 0; y < items.length; y++) {
            String item = items[y];

            TextView leftLine = null;
            TextView rightLine = null;
            switch (y) {
                case 0:
                    leftLine = holder.leftLine1;
                    rightLine = holder.rightLine1;
                    break;
                case 1:
                    leftLine = holder.leftLine2;
                    rightLine = holder.rightLine2;
                    break;
                case 2:
                    leftLine = holder.leftLine3;
                    rightLine = holder.rightLine3;
                    break;
                case 3:
                    leftLine = holder.leftLine4;
                    rightLine = holder.rightLine4;
                    break;
                case 4:
                    leftLine = holder.leftLine5;
                    rightLine = holder.rightLine5;
                    break;
                case 5:
                    leftLine = holder.leftLine6;
                    rightLine = holder.rightLine6;
                    break;
                case 6:
                    leftLine = holder.leftLine7;
                    rightLine = holder.rightLine7;
                    // Rows 7 and 8 are made visible only when items reaches them, and nothing here
                    // hides them again, so a view rebound with fewer items keeps them shown.
                    leftLine.setVisibility(VISIBLE);
                    rightLine.setVisibility(VISIBLE);
                    break;
                case 7:
                    leftLine = holder.leftLine8;
                    rightLine = holder.rightLine8;
                    leftLine.setVisibility(VISIBLE);
                    rightLine.setVisibility(VISIBLE);
                    break;
            }

            // The subtitle depends on category, title and y only, not on the item itself. For
            // German with y of 5, a category equal to ThemeColors.getLabel(11) gets the imperative
            // label.
            leftLine.setText(getSubtitle(category, title, y));
            // Only the right cell goes through TextFormatter. The left subtitle is shown as the
            // raw resource string.
            rightLine.setText(TextFormatter.INSTANCE.format(item));
            // Called on the right cell only, after its text is set.
            WLLayoutMoreInfo.applyTextDirection(rightLine);
        }

        // Applied last so that the widths and colours are set on the holder this bind just
        // created.
        applyTheme();
    }

    /**
     * Stops whatever the shared TtsManager instance is playing. It leaves collecting and
     * pendingTexts unchanged.
     */
    public void stopSpeech() {
        TtsManager.getInstance().stop();
    }
}
