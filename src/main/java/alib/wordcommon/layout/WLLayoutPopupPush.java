/*
 * Shows a quiz-result popup inside this LinearLayout. setup inflates layout_popup, wraps its views
 * in a ViewHolder and fills them from a ResultData, where code 0 takes the wrong-answer branch and
 * any other code takes the correct-answer branch. Shared preferences carry state between setup and
 * the buttons: "quiz_replay" decides whether a Next click is recorded in DailyRecord and whether a
 * wrong answer resets the combo, which PreferenceUtils stores. The host talks to the popup through
 * PopupCallback, which supplies the database, guide texts, media player and FragmentManager, and
 * receives next, replay and slide-off events. Word and example pronunciation either streams a
 * built URL through playTts or posts a TtsEvent on the EventBus, depending on
 * "setting_default_web_tts".
 */
package alib.wordcommon.layout;

import alib.common.tts.AccentOptions;
import alib.common.tts.UkTtsUrl;
import alib.common.tts.UsaTtsUrl;
import alib.wordcommon.R;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.TtsEvent;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.helper.DailyRecord;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.dialog.ActionListDialogFragment;
import alib.wordcommon.fragment.ResultData;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.content.WordContent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import lib.core.fragment.BaseDialogFragment;
import lib.core.util.Logger;

public class WLLayoutPopupPush extends LinearLayout {
    /**
     * Null until setup assigns it. Preference reads, getDb and ViewHolder construction all read
     * this field, so setup must run before any other method.
     */
    Context context;
    private View layout;
    /**
     * Created in setup. Every update method and listener dereferences it, so none of them may run
     * before setup.
     */
    private WLLayoutPopupPush.ViewHolder views;
    /**
     * Lazily filled cache for getDb; stays null until a callback is available.
     */
    private WordDatabase db;
    /**
     * Quiz outcome on display. code 0 selects the wrong-answer branch, category.item supplies the
     * word key and its WordContent, and word holds what the user typed.
     */
    ResultData resultData;
    /**
     * Optional host hook. Most uses check it for null, but the accent dialogs need its
     * FragmentManager. It must be set before setup for the guide texts to be filled.
     */
    public alib.wordcommon.layout.WLLayoutPopupPush.PopupCallback callback;


    /**
     * None of the constructors inflate anything; the popup stays empty until setup is called.
     */
    public WLLayoutPopupPush(Context context) {
        this(context, null);
    }

    public WLLayoutPopupPush(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, and this one only passes the arguments to LinearLayout.
     */
    public WLLayoutPopupPush(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Asks the callback for the database once and caches it. While callback is null it returns
     * null and retries on the next call. Once a database is cached, later callback changes are
     * ignored.
     */
    public WordDatabase getDb(){
        if (db == null && callback != null){
            db = callback.getDatabase(context);
        }
        return db;
    }

    /**
     * Shows the American pronunciation of the word.
     */
    private void updateVoiceText(){
        // The "setting_is_support_eng" flag is read, but ttsText ends up showing content.voice_usa
        // whatever its value is.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The cast assumes the item's content is a WordContent; any other content type throws
        // ClassCastException here.
        WordContent content = (WordContent) resultData.category.item.getContent();
        boolean isSupportEng = preferences.getBoolean("setting_is_support_eng", false);
        if (isSupportEng && !TextUtils.isEmpty(content.voice_eng)){
        }
        // A null voice_usa is shown as an empty string instead of the text "null".
        views.ttsText.setText(content.voice_usa == null ? "" : content.voice_usa);
    }

    /**
     * Updates the combo count and shows it.
     */
    private void updateComboCount(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Wrong answer: the combo drops to 0 only when quiz_replay is 0, which the replay button
        // stores. With the default of 1, a wrong answer leaves the combo unchanged.
        if (resultData.code == 0){
            int quizReplay = prefs.getInt("quiz_replay", 1);
            if (quizReplay == 0){
                PreferenceUtils.setComboCount(0);
            }
        } else{
            // Correct answer: the combo is incremented and the best combo raised if needed. For
            // example, combo 4 and best 4 become 5 and 5, while combo 2 and best 7 become 3 and 7.
            int combo = PreferenceUtils.getComboCount();

            int bestCombo = PreferenceUtils.getBestCombo();
            combo = combo + 1;
            PreferenceUtils.setComboCount(combo);
            if (bestCombo < combo) {
                PreferenceUtils.setBestCombo(combo);
            }
            // Restores quiz_replay to 1 so that the next Next click records the word again.
            editor.putInt("quiz_replay", 1).apply();
            editor.commit();
        }
        // Re-reads the stored count so the label matches storage in both branches.
        int combo = PreferenceUtils.getComboCount();
        views.comboText.setText(String.valueOf(combo));
    }

    /**
     * Marks the bookmark clip as selected when the word is bookmarked.
     */
    private void updateBookmarkState() {
        // Looks the bookmark up by item_id. Runs at setup and again after each toggle, so the clip
        // always reflects ThemeManager's current answer.
        if(ThemeManager.isBookmarked(context, resultData.category.item_id)){
            views.bookmarkClipIcon.setSelected(true);
        }else{
            views.bookmarkClipIcon.setSelected(false);
        }
    }

    /**
     * Shows the x_guide only for a wrong answer and when it is enabled in the settings.
     */
    private void updateGuideVisibility(){
        // Net result: visible only when the answer is wrong and the wrong-answer guide setting is
        // on; hidden in every other case. showResultDetail later hides it again.
        if (resultData.code == 0){
            views.xGuideContainer.setVisibility(View.VISIBLE);
            boolean show = SettingsHelper.isWrongGuideEnabled(context);
            if (!show){
                views.xGuideContainer.setVisibility(View.GONE);
            }
        } else{
            views.xGuideContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the popup for one result. It inflates and attaches the layout, binds the views and
     * listeners, applies the theme, then fills either the wrong-answer or the correct-answer view.
     * After that it updates the combo and bookmark state and wires the word pronunciation button.
     */
    public void setup(Context context, ResultData resultData) {
        this.context = context;
        // Inflated without a parent, so the layout params come from the next line and make the
        // child fill this LinearLayout.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.layout_popup, null, false);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.layout = layout;
        // Each call appends another inflated copy, and views then points to the newest one.
        addView(this.layout);
        // The ViewHolder constructor reads this.context, which is already set. resultData is
        // assigned just after, but the LevelSource built in ViewHolder reads that field only when
        // it is queried.
        this.views = new WLLayoutPopupPush.ViewHolder(this.layout);
        this.resultData = resultData;
        bindListeners();
        // Counts DailyRecord entries under today's yyyy-MM-dd key, the same key the Next button
        // adds to.
        int slideoffcount = DailyRecord.getInstance().count(getCurrentTimeStamp());
        views.bubbleOnSlideOff.bubbleViews.textBubbleTodayCount.setText(String.valueOf(slideoffcount));
        // The theme is applied before content is filled, so the texts set below are not
        // overwritten by resetViews' placeholders.
        resetViews();
        // Without a callback the definition and example views keep whatever text the layout
        // defines.
        if(callback != null) {
            String definition = callback.getDefinition();
            String example = callback.getExample();
            views.image1Text.setText(Html.fromHtml(definition));
            views.guideText2.setText(Html.fromHtml(example));
        }
  /*
   * Get sharedpreferences.
   */
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Runs for both branches; the correct branch calls it again through showResultDetail.
        updateVoiceText();
        updateGuideVisibility();
        // Wrong answer: the word stays hidden behind "?" and "-", the concise text is cleared, and
        // the user's own answer is shown.
        if (resultData.code == 0) {
            views.oxIcon.setImageResource(R.drawable.wrong_icon);
            views.xContainer.setVisibility(View.VISIBLE);
            views.oContainer.setVisibility(View.GONE);
            views.myAnswerContainer.setVisibility(View.VISIBLE);
            // A null or empty user answer shows an empty string.
            boolean hasUserInput = resultData.word != null && resultData.word.length() != 0;
            if (hasUserInput){
                views.myAnswerText.setText(resultData.word);
            }
            else{
                views.myAnswerText.setText("");
            }
            views.wordText.setText("?");
            views.voiceUsaText.setText("-");
            views.conciseText.setText("");
        } else {
            views.oxIcon.setImageResource(R.drawable.correct_icon);
            views.xContainer.setVisibility(View.GONE);
            views.oContainer.setVisibility(View.VISIBLE);
            views.myAnswerContainer.setVisibility(View.GONE);
            views.wordText.setText("?");
            views.voiceUsaText.setText("-");
            showResultDetail();
        }

        // Must follow the branch choice because it also reads resultData.code, and it stores the
        // new combo before displaying it.
        updateComboCount();
        updateBookmarkState();
        // Learn level
        views.learnLevelButton.applyVisibility();
        views.learnLevelButton.updateSelection(resultData.category);

        // Read once here, so the word button keeps this value until setup runs again. Example rows
        // read the setting fresh on every click.
        final boolean defaultWebTts = prefs.getBoolean("setting_default_web_tts", true);

        /*
        Plays the word with the chosen accent, or asks for the accent.
         */

        views.ttsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String word = WLLayoutPopupPush.this.resultData.category.item.key;
                try{
                    // Falls back to the setting_voice_type_value resource when no voice type is
                    // stored.
                    final String voiceType = prefs.getString("setting_voice_type",
                            WLLayoutPopupPush.this.context.getString(R.string.setting_voice_type_value));
                    switch (voiceType){
                        case "eng":
                            // With web TTS on, the UK URL is streamed through playTts; otherwise a
                            // UK TtsEvent is posted for another component to speak.
                            if (defaultWebTts){
                                playTts(UkTtsUrl.build(word.toString()));
                            }
                            else {
                                EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.UK));
                            }
                            break;
                        case "usa":
                            if (defaultWebTts){
                                playTts(UsaTtsUrl.build(word));
                            }
                            else {
                                EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.US));
                            }
                            break;
                        // Unrecognised or unset voice type: asks the user which accent to use for
                        // this one playback and does not store the choice.
                        default:
                            String title = WLLayoutPopupPush.this.context.getString(R.string.dialog_title_select_accent);
                            String[] items = getResources().getStringArray(R.array.dialog_items_sound_array);
                            ActionListDialogFragment dialog = ActionListDialogFragment.newInstance(R.drawable.setting_sound_icon, title, items, BaseDialogFragment.ButtonStyle.BUTTON0,
                                    AccentOptions.create(WLLayoutPopupPush.this.context, ThemeManager.getCurrentTheme(WLLayoutPopupPush.this.context), ThemeManager.getDefaultTheme()));
                            dialog.setOnActionListener(index -> {
                                TtsEvent.Language language;
                                // Picker index 0 maps to US and every other index maps to UK, so
                                // the order of dialog_items_sound_array must match.
                                if (index == 0) {
                                    language = TtsEvent.Language.US;
                                } else {
                                    language = TtsEvent.Language.UK;
                                }
                                if (defaultWebTts) {
                                    if (language == TtsEvent.Language.US) {
                                        playTts(UsaTtsUrl.build(word.toString()));
                                    } else {
                                        playTts(UkTtsUrl.build(word.toString()));
                                    }
                                } else {
                                    EventBus.getInstance().post(new TtsEvent(word, language));
                                }
                            });
                            // Relies on callback; if it is null, the exception raised here is
                            // caught below and only logged.
                            dialog.showDialog(callback.getFragmentManager());
                            break;
                    }
                }
                catch (Exception e){
                    // Any failure on this path is logged at debug level, and nothing is played or
                    // shown.
                    Logger.debug(e.getLocalizedMessage());
                }
            }
        });

    }

    /*
    Change the properties of the layout.
     */
    private void applyTheme(boolean isDarkTheme) {
        // Both branches set the same views. A view added to only one branch would keep the
        // previous theme's colour after a switch.
        if (isDarkTheme) {
            views.popupBackground.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
            views.image1Text.setTextColor(Color.parseColor("#ffffff"));
            views.guideText2.setTextColor(Color.parseColor("#ffffff"));
            views.resultLayout.setBackgroundColor(Color.parseColor("#111111"));
            views.comboText.setTextColor(Color.parseColor("#cdcdcd"));
            views.comboDescriptionText.setTextColor(Color.parseColor("#7e7e7e"));
            views.ttsText.setTextColor(Color.parseColor("#cdcdcd"));
            views.wordText.setTextColor(Color.parseColor("#ffffff"));
            views.voiceUsaText.setTextColor(Color.parseColor("#ffffff"));
            views.resultDetailContainer.setBackgroundResource(R.drawable.selector_quiz_result_container_detail_background_ntheme_black);
            views.myAnswerText.setTextColor(Color.parseColor("#9b9b9b"));
            views.conciseText.setTextColor(Color.parseColor("#ffffff"));
            views.ttsIcon.setImageResource(R.drawable.selector_button_quiz_result_tts_topright_ntheme_black);
            views.oContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
            views.xContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
        }
        else{
            views.popupBackground.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
            views.image1Text.setTextColor(Color.parseColor("#000000"));
            views.guideText2.setTextColor(Color.parseColor("#000000"));
            views.resultLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
            views.comboText.setTextColor(Color.parseColor("#4a4a4a"));
            views.comboDescriptionText.setTextColor(Color.parseColor("#7e7e7e"));
            views.ttsText.setTextColor(Color.parseColor("#9b9b9b"));
            views.wordText.setTextColor(Color.parseColor("#4A4A4A"));
            views.voiceUsaText.setTextColor(Color.parseColor("#4a4a4a"));
            views.resultDetailContainer.setBackgroundResource(R.drawable.selector_quiz_result_container_detail_background_ntheme_light);
            views.myAnswerText.setTextColor(Color.parseColor("#4a4a4a"));
            views.conciseText.setTextColor(Color.parseColor("#5c5c5c"));
            views.ttsIcon.setImageResource(R.drawable.selector_button_quiz_result_tts_topright_ntheme_light);
            views.oContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
            views.xContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
        }
    }

    /**
     * Resets the word texts and applies the current theme.
     */
    public void resetViews() {
        // Bold placeholders that showResultDetail replaces once the word is revealed.
        views.wordText.setText(Html.fromHtml("<B>?</B>"));
        views.voiceUsaText.setText(Html.fromHtml("<B>-</B>"));
        // Retain the Theme
        views.quizResultSlider.applyTheme();
        views.myAnswerHeader.refreshTheme();
        views.definitionHeader.refreshTheme();
        views.exampleHeader.refreshTheme();
        views.learnLevelButton.applyTheme();
        views.bubbleOnSlideOff.applyTextColor();
        // Applies the dark or light palette from ThemeManager first. Whichever onThemeN
        // dispatchTheme calls then applies it again and swaps in that theme's drawables.
        applyTheme(ThemeManager.isDarkTheme(context));
        ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener() {
            // Odd-numbered themes pass true (dark palette) and even-numbered themes pass false.
            // Each theme also sets its own numbered drawables on the bookmark clip and the three
            // bottom buttons.
            @Override
            public void onTheme1() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme1);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme1);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme1);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme1);
            }

            @Override
            public void onTheme2() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme2);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme2);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme2);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme2);
            }

            @Override
            public void onTheme3() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme3);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme3);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme3);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme3);
            }

            @Override
            public void onTheme4() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme4);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme4);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme4);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme4);
            }

            @Override
            public void onTheme5() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme5);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme5);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme5);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme5);
            }

            @Override
            public void onTheme6() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme6);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme6);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme6);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme6);
            }

            @Override
            public void onTheme7() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme7);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme7);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme7);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme7);
            }

            @Override
            public void onTheme8() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme8);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme8);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme8);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme8);
            }

            @Override
            public void onTheme9() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme9);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme9);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme9);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme9);
            }

            @Override
            public void onTheme10() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme10);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme10);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme10);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme10);
            }

            @Override
            public void onTheme11() {
                applyTheme(true);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme11);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme11);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme11);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme11);
            }

            @Override
            public void onTheme12() {
                applyTheme(false);
                views.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme12);
                views.replayButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme12);
                views.viewResultButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme12);
                views.nextButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme12);
            }
        });
    }

    /**
     * Toggles the bookmark of the current word.
     */
    void toggleBookmark(View v) {
        // ThemeManager performs the toggle. Its callback's arguments are not used: the clip state
        // is re-read through updateBookmarkState and the learn-level list is reloaded.
        CategoryItem category = resultData.category;
            ThemeManager.toggleBookmark(context, category.item, new ThemeManager.BookmarkCallback() {
                @Override
                public void onResult(boolean isItemSelected, ThemeManager.BookmarkResult result) {
                    updateBookmarkState();
                    reloadLearnLevel();
                }
            });
    }
    /**
     * Reloads the items of the selected learn level.
     */
    public void reloadLearnLevel() {
        // Queries the current level's items ordered by "position" and stores them in the static
        // WordDatabase.levelItems, which is shared by every reader of that field.
        FavoriteStore favorite = FavoriteStore.getInstance();
        Integer learnLevel = favorite.getCurrentLevel();
        // Called only to make sure the database is fetched and cached; the returned value is not
        // used.
        getDb();
        WordDatabase.levelItems = favorite.query(learnLevel, "position");
}

    /**
     * Reveals the answer. setup calls it for correct answers, and the view-result button calls it
     * for wrong ones, so it also switches the wrong-answer containers over to the correct-answer
     * layout.
     */
    public void showResultDetail() {
        WordContent content = (WordContent)resultData.category.item.getContent();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        final String word = resultData.category.item.key;
        final String examples = content.example;
        final String concise = content.conciseForDisplay();
        // The text taken from resultData.example is shown in voiceUsaText.
        final String onBoardingResult = resultData.example;
        views.voiceUsaText.setText(onBoardingResult);
        views.wordText.setText(word);
        // Keys up to 13 characters keep 30sp; longer ones drop to 22.5sp with 20px of top padding.
        // For example, an 8-letter key stays at 30sp and a 20-letter key gets 22.5sp.
        views.wordText.setTextSize(30);
        final int key_word_length = 13;
        if (word.length() > key_word_length) {
            views.wordText.setTextSize(22.5f);
            views.wordText.setPadding(0, 20, 0, 0);
        }
        views.conciseText.setText(concise);
        // Shows the correct-answer layout and hides the wrong-answer views, so the same screen
        // results whichever branch setup took.
        views.xGuideContainer.setVisibility(View.GONE);
        views.xContainer.setVisibility(View.GONE);
        views.oContainer.setVisibility(View.VISIBLE);
        views.exampleContainer.setVisibility(View.VISIBLE);
        views.conciseContainer.setVisibility(View.VISIBLE);
        // Whitespace-only or empty example text hides the whole example section instead of
        // building empty rows.
        if (examples.trim().length() > 0) {
            addExampleViews(examples);
        } else {
            views.exampleContainer.setVisibility(View.GONE);
        }
        // Auto-sound triggers the word button's click handler, which runs the same accent choice
        // as a manual tap.
        if (prefs.getBoolean("setting_is_autosound", false)) {
            views.ttsContainer.performClick();
        }
        // Refreshes the pronunciation label after the content is shown.
        updateVoiceText();
    }
    private void bindListeners() {

        // Unlocking the slider is forwarded to the host, and the today-count bubble is visible
        // only while the slider is locked.
        views.quizResultSlider.setUp(context, new WLLayoutSliderQuizOff.QuizOffListener() {
            @Override
            public void onUnlock() {
                if (callback != null) {
                    callback.onSlideOff();
                }
            }

            @Override
            public void onSlideChanged(boolean isLocked) {
                int visibility = isLocked ? View.VISIBLE : View.GONE;
                views.bubbleOnSlideOff.setVisibility(visibility);
            }
        });

        views.bookmarkClipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark(v);
            }
        });

        // With quiz_replay at 1, the click records the item under today's date and raises the
        // study count by one. After a replay click stored 0, nothing is recorded. The next-clicked
        // flag is set and onNext is called either way.
        views.nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                final int quizReplay = prefs.getInt("quiz_replay", 1);
                if (quizReplay == 1) {
                    DailyRecord.getInstance().add(getCurrentTimeStamp(), 1, resultData.category.item_id);
                    int studyCount = SettingsHelper.getStudyCount(context);
                    SettingsHelper.setStudyCount(context, studyCount + 1);
                }
                SettingsHelper.setNextClicked(context, true);
                if (callback != null) {
                    callback.onNext();
                }
            }
        });
        // Reveals the answer after a wrong attempt. quiz_replay goes back to 1 so Next records the
        // word, and the combo is reset to 0 directly under the "combo_count" key and on screen.
        views.viewResultButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("quiz_replay", 1).apply();
                editor.putInt("combo_count", 0).apply();
                views.comboText.setText("0");
                editor.commit();
                // For a wrong answer the mark icon is hidden before showResultDetail switches to
                // the correct-answer layout.
                if (resultData.code == 0) {
                    views.oxIcon.setVisibility(View.GONE);
                }
                showResultDetail();
            }
        });
        // Stores quiz_replay 0. Until a correct answer or a view-result click sets it back, a
        // wrong answer resets the combo and Next does not record the word. The same resultData is
        // then handed to the host.
        views.replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("quiz_replay", 0).apply();
                editor.commit();
                SettingsHelper.setReplayClicked(context, true);
                if (callback != null) {
                    callback.onReplay(resultData);
                }
            }
        });


    }

    /**
     * Plays the given TTS url on a background thread.
     */
    void playTts(final String tts_url) {
        // Starts a new thread for each call, because MediaPlayer.prepare blocks until the stream
        // is ready. Without a callback nothing is played.
        new Thread(() -> {
            try {
                if (callback != null) {
                    MediaPlayer player = callback.createPlayer();
                    // The player releases itself when playback completes, so the caller keeps no
                    // reference to it.
                    player.setOnCompletionListener(MediaPlayer::release);
                    // Spaces become '+' for the query string, so "look up" is sent as "look+up".
                    String url = tts_url.replaceAll(" ", "+");
                    Logger.debug("speakWebTTS => " + url);
                    // If setup fails, the player is released before the exception is rethrown, so
                    // the outer catch only has to log it.
                    try {
                        player.setDataSource(url);
                        player.prepare();
                        player.start();
                    } catch (Exception e) {
                        player.release();
                        throw e;
                    }
                }
            } catch (Exception e) {
                Logger.debug(e.getLocalizedMessage());
            }
        }).start();
    }

    /**
     * Returns today's date as yyyy-MM-dd.
     */
    public String getCurrentTimeStamp() {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. It uses the device's default time zone, which decides where "today" starts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        String dTime = sdf.format(currentTime);
        return dTime;
    }
    /**
     * Adds a row for each pair of example lines: the example and its explanation.
     */
    private void addExampleViews(final String s) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Found through this view, so it is the container inside the inflated popup.
        LinearLayout container = (LinearLayout)findViewById(R.id.wd_example_text_container);
        // Clears rows left by an earlier call, so showing the detail a second time does not
        // duplicate the examples.
        container.removeAllViewsInLayout();
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        if (s.trim().length() > 0) {
            // For "A\nB\nC", index 0 builds a row from A with B beneath it, index 1 adds that row
            // and a spacer, index 2 builds a row from C with a blank line, and the last row is
            // added after the loop. With an even number of lines, the row added after the loop is
            // empty.
            for (int i = 0; i < s.split("\n").length; i++) {
                if (i % 2 == 0) {
                    ImageView iv_example_more = new ImageView(context);
                    TextView tv_example_text = new TextView(context);
                    TextView tv_example_kor_text = new TextView(context);
                    // The text spoken by the play button has its pronunciation removed and its
                    // HTML turned into plain text, so tags are not read aloud.
                    String s_wo_pron = ThemeManager.withoutPronunciation(s.split("\n")[i]);
                    final String example_text = Html.fromHtml(s_wo_pron).toString();
                    RelativeLayout rl_more_container = new RelativeLayout(context);
                    rl_more_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    iv_example_more.setLayoutParams(rl_lp);
                    iv_example_more.setPadding(0, 0, 40, 0);
                    // Reads the voice type and web-TTS setting at click time, so changes in the
                    // settings take effect without rebuilding the rows.
                    rl_more_container.setOnClickListener(v -> {
                        String voiceType = prefs.getString("setting_voice_type",
                                context.getString(R.string.setting_voice_type_value));
                        final boolean webTts = prefs.getBoolean("setting_default_web_tts", true);
                        switch (voiceType) {
                            case "usa":
                                if (webTts) {
                                    playTts(UsaTtsUrl.build(example_text));
                                    break;
                                }
                                EventBus.getInstance().post(new TtsEvent(example_text, TtsEvent.Language.US));
                                break;
                            case "eng":
                                if (webTts) {
                                    playTts(UkTtsUrl.build(example_text));
                                    break;
                                }
                                EventBus.getInstance().post(new TtsEvent(example_text, TtsEvent.Language.UK));
                                break;
                            default: {
                                String title = context.getString(R.string.dialog_title_select_accent);
                                String[] items = getResources().getStringArray(R.array.dialog_items_sound_array);
                                ActionListDialogFragment dialog = ActionListDialogFragment.newInstance(R.drawable.setting_sound_icon,
                                        title, items, BaseDialogFragment.ButtonStyle.BUTTON0,
                                        AccentOptions.create(context, ThemeManager.getCurrentTheme(context), ThemeManager.getDefaultTheme()));
                                // As with the word button, index 0 maps to US and any other index
                                // maps to UK.
                                dialog.setOnActionListener(index -> {
                                    TtsEvent.Language language;
                                    if (index == 0) {
                                        language = TtsEvent.Language.US;
                                    } else {
                                        language = TtsEvent.Language.UK;
                                    }
                                    if (webTts) {
                                        if (language == TtsEvent.Language.US) {
                                            playTts(UsaTtsUrl.build(example_text));
                                        } else {
                                            playTts(UkTtsUrl.build(example_text));
                                        }
                                    } else {
                                        EventBus.getInstance().post(new TtsEvent(example_text, language));
                                    }
                                });
                                // Needs a non-null callback; this handler has no try block around
                                // the call.
                                dialog.showDialog(callback.getFragmentManager());
                                break;
                            }
                        }
                    });
                    rl_more_container.setGravity(Gravity.CENTER_HORIZONTAL);
                    rl_more_container.addView(iv_example_more);
                    row.addView(rl_more_container);
                    LinearLayout ll_example_text_container = new LinearLayout(context);
                    ll_example_text_container.setOrientation(LinearLayout.VERTICAL);
                    ll_example_text_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv_example_text.setVisibility(View.VISIBLE);
                    tv_example_text.setTextColor(Color.parseColor("#808080"));
                    final String example_text_result = s.split("\n")[i];
                    // Refreshes ThemeManager's example colours before reading them, so the rows
                    // follow the current theme.
                    ThemeManager.refreshExampleColors(context);
                    String example_text_color = ThemeManager.getExampleTextColor(context);
                    final String example_explain_color = ThemeManager.getExampleExplainColor(context);
                    // parseColor throws IllegalArgumentException if ThemeManager returns a
                    // malformed colour string.
                    tv_example_text.setTextColor(Color.parseColor(example_text_color));
                    tv_example_kor_text.setTextColor(Color.parseColor(example_explain_color));
                    ll_example_text_container.addView(tv_example_text);
                    try {
                        // When i + 1 is past the last line, the array access throws and the catch
                        // below shows a single space, so every row keeps two text views.
                        if (s.split("\n")[i + 1] != null){
                            tv_example_kor_text.setVisibility(View.VISIBLE);
                            tv_example_kor_text.setText(Html.fromHtml(s.split("\n")[i + 1]));
                            ll_example_text_container.addView(tv_example_kor_text);
                        } else {
                            tv_example_kor_text.setVisibility(View.VISIBLE);
                            tv_example_kor_text.setText(" ");
                            ll_example_text_container.addView(tv_example_kor_text);
                        }
                    } catch (Exception e) {
                        tv_example_kor_text.setVisibility(View.VISIBLE);
                        tv_example_kor_text.setText(" ");
                        ll_example_text_container.addView(tv_example_kor_text);

                    }
                    row.addView(ll_example_text_container);
                    // ThemeManager receives the raw line, with pronunciation and HTML still in it,
                    // together with the word key and both text views for this row.
                    ThemeManager.bindExample(context, iv_example_more, tv_example_text, example_text_result, resultData.category.item.key, tv_example_kor_text);
                }
                // An odd index closes the current row, adds a spacer at least 50px high, and
                // starts a fresh row for the next pair.
                if (i % 2 == 1) {
                    container.addView(row);
                    LinearLayout lineBreak = new LinearLayout(context);
                    lineBreak.setMinimumHeight(50);
                    container.addView(lineBreak);
                    row = new LinearLayout(context);
                }
            }
            // Adds the last row: an unpaired example, or an empty row when the line count is even.
            container.addView(row);
        }
    }

    /**
     * Holds the views of the popup layout.
     */
    class ViewHolder {
        /**
         * Shown for a correct answer and after the answer is revealed.
         */
        public LinearLayout oContainer;
        /**
         * Shown only in setup's wrong-answer branch.
         */
        public LinearLayout xContainer;
        /**
         * Visibility comes from updateGuideVisibility and the wrong-answer guide setting.
         */
        public LinearLayout xGuideContainer;
        public LinearLayout viewResultButton;
        public ImageView oxIcon;
        public TextView wordText;
        public TextView voiceUsaText;
        public TextView conciseText;

        public TextView comboText;
        public TextView comboDescriptionText;

        public RelativeLayout ttsContainer;
        public TextView ttsText;
        public ImageView ttsIcon;

        public LinearLayout exampleContainer;
        public LinearLayout conciseContainer;
        public LinearLayout resultDetailContainer;

        /**
         * Bound in the constructor to a LevelSource that reads this popup's database and category
         * when asked.
         */
        public WLLayoutLearnLevelButton learnLevelButton;

        public alib.wordcommon.layout.WLLayoutTextViewContentHeader exampleHeader;

        public LinearLayout nextButton;
        public TextView nextButtonText;
        public ImageView nextButtonIcon;

        public LinearLayout replayButton;
        public TextView replayButtonText;
        public ImageView replayButtonIcon;

        public TextView answerButtonText;
        public ImageView answerButtonIcon;



        /**
         * Its unlock event is forwarded as onSlideOff, and its lock state controls the bubble's
         * visibility.
         */
        public WLLayoutSliderQuizOff quizResultSlider;
        /**
         * Holds today's DailyRecord count, set in setup; visible while the slider is locked.
         */
        public WLLayoutBubbleOnSlideOff bubbleOnSlideOff;

        // Bookmark clip
        public RelativeLayout bookmarkClipButton;
        /**
         * Its selected state mirrors whether the current item is bookmarked.
         */
        public ImageView bookmarkClipIcon;
        public RelativeLayout bookmarkArea;

        public RelativeLayout exampleTtsArea;

        /*
        my_answer
         */
        public LinearLayout myAnswerContainer;
        /**
         * Themed in resetViews along with the definition and example headers.
         */
        public alib.wordcommon.layout.WLLayoutTextViewContentHeader myAnswerHeader;
        public TextView myAnswerText;
        /*
        Definition && Example
         */

        public alib.wordcommon.layout.WLLayoutTextViewContentHeader definitionHeader;
        /**
         * Filled from callback.getDefinition as HTML.
         */
        public TextView image1Text;
        /**
         * Filled from callback.getExample as HTML.
         */
        public TextView  guideText2;
        public ImageView guideIcon1;
        public ImageView guideIcon2;

        public LinearLayout popupBackground;
        public LinearLayout resultLayout;

        /**
         * Hold a reference to xml layout views.
         */
        public ViewHolder(View view) {
            // Every lookup assumes the id exists in layout_popup with the cast type; a wrong type
            // throws here, and a missing id leaves null for a later crash.
            popupBackground = (LinearLayout) view.findViewById(R.id.layout_popup_background);
            resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
            myAnswerContainer = (LinearLayout) view.findViewById(R.id.layout_my_answer_container);
            myAnswerHeader = (alib.wordcommon.layout.WLLayoutTextViewContentHeader) view.findViewById(R.id.layout_textview_contentheader_myanswer);
            myAnswerText = (TextView) view.findViewById(R.id.textview_myanswer);
            definitionHeader = (alib.wordcommon.layout.WLLayoutTextViewContentHeader) view.findViewById(R.id.layout_textview_contentheader_definition);
            exampleHeader = (alib.wordcommon.layout.WLLayoutTextViewContentHeader) view.findViewById(R.id.layout_textview_contentheader_example);
            quizResultSlider = (WLLayoutSliderQuizOff) view.findViewById(R.id.layout_slider_quiz_result);
            nextButton = (LinearLayout) view.findViewById(R.id.button_next);
            nextButtonIcon = (ImageView) view.findViewById(R.id.imageview_button_next);
            nextButtonText = (TextView) view.findViewById(R.id.textview_button_next);
            answerButtonIcon = (ImageView) view.findViewById(R.id.imageview_button_answer);
            image1Text = (TextView) view.findViewById(R.id.textview_image_1text);
            guideText2 = (TextView) view.findViewById(R.id.textview_guide2);
            guideIcon1 = (ImageView) view.findViewById(R.id.imageview_guide1);
            guideIcon2 = (ImageView) view.findViewById(R.id.imageview_guide2);
            oxIcon = (ImageView) view.findViewById(R.id.imageview_ox);
            wordText = (TextView) view.findViewById(R.id.textview_word);
            voiceUsaText = (TextView) view.findViewById(R.id.textview_voice_usa);
            conciseText = (TextView) view.findViewById(R.id.textview_concise);
            learnLevelButton = (WLLayoutLearnLevelButton) view.findViewById(R.id.layout_learnlevel_button);
            // Both getters are evaluated on demand, so the button sees resultData even though
            // setup assigns it after the holder is built.
            learnLevelButton.bind(getContext(), new WLLayoutLearnLevelButton.LevelSource() {
                @Override
                public WordDatabase getBook() {
                    return getDb();
                }

                @Override
                public CategoryItem getCategory() {
                    return resultData.category;
                }
            });
            resultDetailContainer = (LinearLayout) view.findViewById(R.id.container_result_detail);
            bookmarkArea = (RelativeLayout) view.findViewById(R.id.wd_bookmark_area);
            ttsContainer = (RelativeLayout) view.findViewById(R.id.container_tts);
            ttsText = (TextView) view.findViewById(R.id.textview_tts);
            ttsIcon = (ImageView) view.findViewById(R.id.imageview_tts);
            oContainer = (LinearLayout) view.findViewById(R.id.layout_o);
            xContainer = (LinearLayout) view.findViewById(R.id.layout_x);
            xGuideContainer = (LinearLayout) view.findViewById(R.id.layout_x_guide);
            viewResultButton = (LinearLayout) view.findViewById(R.id.button_view_result);
            answerButtonText = (TextView) view.findViewById(R.id.textview_button_answer);
            replayButton = (LinearLayout) view.findViewById(R.id.button_replay);
            replayButtonText = (TextView) view.findViewById(R.id.textview_button_replay);
            replayButtonIcon = (ImageView) view.findViewById(R.id.imageview_button_replay);
            comboText = (TextView) view.findViewById(R.id.textview_combo);
            comboDescriptionText = (TextView) view.findViewById(R.id.textview_combo_description_fix);
            exampleTtsArea = (RelativeLayout) view.findViewById(R.id.wd_example_tts);
            bookmarkClipButton = (RelativeLayout) view.findViewById(R.id.button_bookmark_clip);
            bookmarkClipIcon = (ImageView) view.findViewById(R.id.imageview_button_bookmark_clip);
            exampleContainer = (LinearLayout) view.findViewById(R.id.wd_example_container);
            conciseContainer = (LinearLayout) view.findViewById(R.id.wd_concise_container);
            bubbleOnSlideOff = (WLLayoutBubbleOnSlideOff) view.findViewById(R.id.layout_bubble_slide_off);
            // Uses the outer context, which setup assigns before creating the holder.
            bubbleOnSlideOff.bind(context);
            // Must run last because it uses the fields assigned above.
            setupLabels();
        }
        /**
         * Sets the label fonts and the content header texts.
         */
        private void setupLabels() {
            // The font path is resolved through ViewUtils; the same bold face is applied to the
            // combo caption and the three button labels.
            ViewUtils.setFont(context, comboDescriptionText, "font/Quicksand-Bold.ttf");
            // Limits the revealed word to four lines.
            ViewUtils.setMaxLines(wordText, 4);

            myAnswerHeader.setUp(context,
                    getResources().getString(R.string.quiz_result_detail_my_answer_start_text));
            definitionHeader.setUp(context,
                    getResources().getString(R.string.quiz_result_detail_definition_start_text));
            exampleHeader.setUp(context,
                    getResources().getString(R.string.quiz_result_detail_example_start_text));
            ViewUtils.setFont(context, nextButtonText, "font/Quicksand-Bold.ttf");
            ViewUtils.setFont(context, replayButtonText, "font/Quicksand-Bold.ttf");
            ViewUtils.setFont(context, answerButtonText, "font/Quicksand-Bold.ttf");
        }
    }
    /**
     * Host contract for the popup. Callers null-check the callback before onNext, onReplay,
     * onSlideOff, getDefinition, getExample and createPlayer, but the accent dialogs call
     * getFragmentManager without a check.
     */
    public interface PopupCallback {
        /**
         * Return current context database.
         * @return
         */
        WordDatabase getDatabase(Context context);
        /**
         * Returns the HTML text of the first guide text view.
         * @return
         */
        String getDefinition();

        /**
         * Returns the HTML text of the second guide text view.
         * @return
         */
        String getExample();

        /**
         * Called when the next button is clicked.
         */
        void onNext();

        /**
         * Called when the replay button is clicked.
         * @param resultData
         */
        void onReplay(alib.wordcommon.fragment.ResultData resultData);

        /**
         * Called when the slide off is unlocked.
         */
        void onSlideOff();

        /**
         * Create Mediaplayer
         * @return
         */
        MediaPlayer createPlayer();

        /**
         * Get a FragmentManager for showing DialogFragment.
         * @return
         */
        FragmentManager getFragmentManager();
    }
}
