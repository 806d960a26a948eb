/*
 * Fills a vertical LinearLayout with the "more info" sections of a CategoryItem2. populate clears
 * the layout and then appends, in a fixed order, conjugation rows, grouped multi-line rows, single
 * title/content lines and relationship rows for origin, antonyms and "don't confuse". A section is
 * added only when its data from item.getProgress() is non-null, and most sections are followed by
 * a 12dp spacer. getSectionText and getSectionTitle map a Section to its data and its label for
 * this class and for the row views. Words tapped in relationship rows go through openItem, which
 * opens the matching item screen or shows a toast.
 */
package lib.wordbit.moreinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.page.core.BaseApplication2;
import lib.wordbit.AppComponent;
import lib.wordbit.R;
import lib.wordbit.data.CategoryItem2;
import lib.wordbit.data.ItemRepository;
import lib.wordbit.moreinfo.en.WLLayoutMoreInfoENOrigin;
import lib.wordbit.moreinfo.en.WLLayoutMoreInfoRealWord;

import unnamed.DeviceInfo;
import unnamed.DimenUtil;
import unnamed.Toaster;

public class WLLayoutMoreInfo extends LinearLayout {

    /**
     * Passes a null context to LinearLayout. Every member below is static and needs no instance.
     */
    protected WLLayoutMoreInfo() {
        super(null);
    }

    /**
     * EMPTY fills unused slots in addMultiLineRow. It has no text case, so it always counts as
     * absent.
     */
    public enum Section {
        CONJU_REGULAR, CONJU_IRREGULAR, CONJU_PASTPARTICIPLE, GERUND,
        DEEN_IDIOMS_SIMILARS, COMPARATIVE, COMPARATIVE_IRREGULAR, CASES, ANTONYMS, ORIGINS, DONT_CONFUSE,
        PLURAL, FEMININE, PLURAL_FEMININE, PLURAL_IRREGULAR, PLURAL_MASCULIN, VERB_IRREGULAR,
        HE_ROOT, HE_BINYAN, HE_POINTS,
        EMPTY
    }


    /**
     * Switches to right-to-left when the source is English or Hebrew. Otherwise it leaves the
     * view's direction untouched rather than resetting it.
     */
    public static void applyTextDirection(TextView titleView) {
        MoreInfoSettings settings = MoreInfoSettings.INSTANCE;
        boolean isRTL = settings.isEnglishSource() || settings.isHebrewSource();
        if(isRTL) {
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }

    /**
     * Sections with no case here, such as EMPTY, ANTONYMS and ORIGINS, return null, and callers
     * treat null as "don't show".
     */
    public static String getSectionText(CategoryItem2 item, Section sectionType) {
        switch (sectionType) {
            case DEEN_IDIOMS_SIMILARS: return item.getProgress().getSimilars();
            case COMPARATIVE: return item.getProgress().getComparative();
            case COMPARATIVE_IRREGULAR: return item.getProgress().getComparativeIrregular();
            case CASES: return item.getProgress().getCases();
            case DONT_CONFUSE: return item.getProgress().getDontConfuse();
            case PLURAL: return item.getProgress().getPlural();
            case FEMININE: return item.getProgress().getFeminine();
            case PLURAL_FEMININE: return item.getProgress().getPluralFeminine();
            case GERUND: return item.getProgress().getGerund();
            case PLURAL_IRREGULAR: return item.getProgress().getPluralIrregular();
            case VERB_IRREGULAR: return item.getProgress().getVerbIrregular();
            case PLURAL_MASCULIN: return item.getProgress().getPluralMasculin();
            case HE_ROOT: return item.getProgress().getHeRoot();
            case HE_BINYAN: return item.getProgress().getHeBinyan();
        }
        return null;
    }

    public static String getSectionTitle(Section sectionType) {
        // On an abbreviated device several sections pick their short string variant. The context
        // comes from the current activity, so strings resolve against it.
        boolean isAbbreviation = DeviceInfo.isAbbreviated();
        Context context = AppComponent.INSTANCE.getCurrentActivity();
        switch (sectionType) {
            case DEEN_IDIOMS_SIMILARS: return context.getString(R.string.more_info_similar_en_expression_subtitle);
            case COMPARATIVE:
            // COMPARATIVE and COMPARATIVE_IRREGULAR share one title. The irregular line is told
            // apart only by the mark that addTitleContentLine requests.
            case COMPARATIVE_IRREGULAR: return context.getString(R.string.more_info_title_comparative);
            case CASES: return context.getString(R.string.kaae_title_cases);
            case ANTONYMS: return context.getString(R.string.more_info_title_antonyms);
            case DONT_CONFUSE: return context.getString(R.string.kaad_title_for_dont_confuse);
            case PLURAL: return context.getString(isAbbreviation ? R.string.kaad_title_for_plural_abbreviation : R.string.kaad_title_for_plural);
            case FEMININE: return context.getString(isAbbreviation ? R.string.kaad_title_for_feminine_abbreviation : R.string.kaad_title_for_feminine);
            case PLURAL_FEMININE: return context.getString(isAbbreviation ? R.string.kaad_title_for_feminine_plural_abbreviation : R.string.kaad_title_for_feminine_plural);
            case GERUND: return context.getString(isAbbreviation ? R.string.kaad_title_for_gerund_abbreviation : R.string.kaad_title_for_gerund);
            case CONJU_REGULAR: return context.getString(isAbbreviation ? R.string.kaad_title_for_regular_verb_abbreviation : R.string.kaad_title_for_regular_verb);
            case CONJU_IRREGULAR: return context.getString(isAbbreviation ? R.string.kaad_title_for_participle_irregular_abbreviation : R.string.kaad_title_for_participle_irregular);
            case CONJU_PASTPARTICIPLE: return context.getString(isAbbreviation ? R.string.kaad_title_for_participle_abbreviation : R.string.kaad_title_for_participle);
            case PLURAL_IRREGULAR: return context.getString(R.string.more_info_irregular_plural);
            // Uses the same strings as CONJU_IRREGULAR.
            case VERB_IRREGULAR: return context.getString(isAbbreviation ? R.string.kaad_title_for_participle_irregular_abbreviation : R.string.kaad_title_for_participle_irregular);
            case PLURAL_MASCULIN: return context.getString(R.string.moreinfo_title_plural_masculine);
            case HE_ROOT: return context.getString(R.string.moreinfo_title_he_root);
            case HE_BINYAN: return context.getString(R.string.moreinfo_title_he_binyan);
        }
        // Reached for ORIGINS, HE_POINTS and EMPTY.
        return null;
    }

    public static void clearLayout(View moreInfoLayout) {
        // The cast fails with ClassCastException for any view that isn't a LinearLayout.
        LinearLayout moreInfo = (LinearLayout) moreInfoLayout;
        moreInfo.removeAllViews();
    }

    public static void populate(Activity activity, final CategoryItem2 item, View moreInfoLayout) {
        // Runs before any section is built, because titles and conjugation rows read
        // DeviceInfo.isAbbreviated().
        DeviceInfo.refresh();
        try {
            final LinearLayout layout = (LinearLayout) moreInfoLayout;

            // Clearing first lets populate be called again on the same layout without duplicating
            // rows.
            layout.removeAllViews();
            // 0. conjugation
            addConjugation(Section.CONJU_REGULAR, item, layout, activity);
            addConjugation(Section.CONJU_IRREGULAR, item, layout, activity);

            // 0. grouping word pattern
            addMultiLineRow(layout, item, Section.CONJU_PASTPARTICIPLE, Section.EMPTY, Section.EMPTY, Section.EMPTY, Section.EMPTY);
            // One grouped row for gerund, plural, masculine plural, feminine and feminine plural.
            // It appears if at least one of the five has text.
            addMultiLineRow(layout, item, Section.GERUND, Section.PLURAL, Section.PLURAL_MASCULIN, Section.FEMININE, Section.PLURAL_FEMININE);
            addMultiLineRow(layout, item, Section.VERB_IRREGULAR, Section.EMPTY, Section.EMPTY, Section.EMPTY, Section.EMPTY);
            addMultiLineRow(layout, item, Section.PLURAL_IRREGULAR, Section.EMPTY, Section.EMPTY, Section.EMPTY, Section.EMPTY);
            addMultiLineRow(layout, item, Section.HE_ROOT, Section.EMPTY, Section.EMPTY, Section.EMPTY, Section.EMPTY);
            addMultiLineRow(layout, item, Section.HE_BINYAN, Section.EMPTY, Section.EMPTY, Section.EMPTY, Section.EMPTY);

            // 0. similar expression
            addTitleContentLine(item, Section.DEEN_IDIOMS_SIMILARS, false, layout);

            // 0. related all
            addTitleContentLine(item, Section.COMPARATIVE, false, layout);
            // Passing true shows the irregular mark next to the shared comparative title.
            addTitleContentLine(item, Section.COMPARATIVE_IRREGULAR, true, layout);
            addTitleContentLine(item, Section.CASES, false, layout);

            // 0. word relationship
            addAntonymOrOriginRow(Section.ORIGINS, item, layout);
            addAntonymOrOriginRow(Section.ANTONYMS, item, layout);
            addAntonymOrOriginRow(Section.DONT_CONFUSE, item, layout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void addSpacer(LinearLayout layout) {
        // Full width with a fixed height of 12dp converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout space = new LinearLayout(BaseApplication2.getAppContext());
        params.height = DimenUtil.dpToPx(BaseApplication2.getAppContext(), 12);
        space.setLayoutParams(params);
        layout.addView(space);
    }

    private static void addTitleContentLine(CategoryItem2 item, WLLayoutMoreInfo.Section section, boolean hasIrregular, LinearLayout layout) {
        String text = getSectionText(item, section);
        // Only null skips the line, so an empty string still produces a row with blank content.
        if(text!=null) {
            WLLayoutMoreInfoTitleContentEachLine line = new WLLayoutMoreInfoTitleContentEachLine(BaseApplication2.getAppContext());
            line.prepare_UI(getSectionTitle(section), text, hasIrregular);
            layout.addView(line);
            WLLayoutMoreInfo.addSpacer(layout);
        }
    }

    private static void addAntonymOrOriginRow(Section sectionName, CategoryItem2 item, LinearLayout layout) {
        // 1. antonyms and origin : common data
        if(sectionName == Section.ANTONYMS && item.getProgress().getAntonyms() != null) {
            WLLayoutMoreInfoRealWord view = new WLLayoutMoreInfoRealWord(BaseApplication2.getAppContext());
            // Added to the layout before bind, whereas the origin view below is bound first and
            // added afterwards.
            layout.addView(view);

            String word = item.getItem().getWord();
            String note = item.getProgress().getAntonymNote();
            String subTitle = getSectionTitle(sectionName);
            String words = item.getProgress().getAntonyms();
            // The antonym row gets the headword, its note and a true flag. The "don't confuse" row
            // below passes null word and note and false.
            view.bind(subTitle, word, note, words, true, new WLLayoutMoreInfoRealWord.OnWordClickListener() {
                @Override
                public void onWordClick(String targetWord) {
                    openItem(targetWord);
                }
            });
        } else if(sectionName == Section.ORIGINS && item.getProgress().getOrigin() != null) {
            WLLayoutMoreInfoENOrigin view = new WLLayoutMoreInfoENOrigin(BaseApplication2.getAppContext());
            String originLang = item.getProgress().getOrigin();
            String originNote = item.getProgress().getOriginNote();
            // The origin row has no subtitle and no tap handling.
            view.bind(null, originLang, originNote);
            layout.addView(view);
        } else if(sectionName == Section.DONT_CONFUSE && item.getProgress().getDontConfuse() != null) {
            WLLayoutMoreInfoRealWord view = new WLLayoutMoreInfoRealWord(BaseApplication2.getAppContext());
            layout.addView(view);
            // Reads the title straight from the app context, not through getSectionTitle, so it
            // doesn't depend on the current activity.
            String subTitle = BaseApplication2.getAppContext().getString(R.string.kaad_title_for_dont_confuse);
            String words = item.getProgress().getDontConfuse();
            String word = null;
            String note = null;

            view.bind(subTitle, word, note, words, false, new WLLayoutMoreInfoRealWord.OnWordClickListener() {
                @Override
                public void onWordClick(String targetWord) {
                    openItem(targetWord);
                }
            });
        }
    }

    private static void addMultiLineRow(LinearLayout layout, CategoryItem2 item, WLLayoutMoreInfo.Section section1, WLLayoutMoreInfo.Section section2, WLLayoutMoreInfo.Section section3, WLLayoutMoreInfo.Section section4, WLLayoutMoreInfo.Section section5) {
        String  text1 = getSectionText(item, section1),
                text2 = getSectionText(item, section2),
                text3 = getSectionText(item, section3),
                text4 = getSectionText(item, section4),
                text5 = getSectionText(item, section5);
        // The row view receives the sections rather than the texts and looks the data up again
        // itself.
        if (text1 != null || text2 != null || text3 != null || text4 != null || text5 != null) {
            WLLayoutMoreInfoTitleContentMultiLine view = new WLLayoutMoreInfoTitleContentMultiLine(BaseApplication2.getAppContext());
            view.prepare(item, section1, section2, section3, section4, section5);
            layout.addView(view);
            addSpacer(layout);
        }
    }

    private static void addConjugation(WLLayoutMoreInfo.Section sectionName, CategoryItem2 item, LinearLayout layout, Activity activity) {
        boolean show = false;
        // The section must match the data it checks, so passing CONJU_REGULAR with only irregular
        // data shows nothing.
        if(sectionName == Section.CONJU_REGULAR && item.getProgress().getConjugationRegular() != null) {
            show = true;
        } else if(sectionName == Section.CONJU_IRREGULAR && item.getProgress().getConjugationIrregular() != null) {
            show = true;
        }

        if(show) {
            WLLayoutMoreInfoConjugation view = new WLLayoutMoreInfoConjugation(BaseApplication2.getAppContext());
            // show() attaches the conjugation view to layout itself, so only the spacer is added
            // here.
            view.show(activity, layout, item, sectionName);
            addSpacer(layout);
        }
    }

    public static void openItem(String word) {
        // The lookup is by word text. The item screen receives the found item's id under the key
        // "item_id".
        CategoryItem2 foundItem = ItemRepository.INSTANCE.findByWord(word);
        if(foundItem != null) {
            Bundle extras = new Bundle();
            extras.putInt("item_id", foundItem.getItemId());
            AppComponent.INSTANCE.openItemScreen(extras);
        } else {
            // A short toast tells the user that no item matches the tapped word.
            Toaster.INSTANCE.show(R.string.common_text_no_items_in_table, Toast.LENGTH_SHORT);
        }
    }

}
