/*
 * Shows one bookmarked entry at a time in a full-screen dialog and lets the user page through the
 * bookmark list with previous and next buttons. The caller passes the list and a starting index to
 * newInstance. Each load runs through an Rx stream: it reads the row's item_id, resolves it
 * through a lazily created PushMessage helper, and binds the result into one of three layouts
 * (word, talk or TOEIC). The current index is shared between the loading thread and the UI, so it
 * is volatile and the methods that read or move it are synchronized. The helper is released in
 * onStop and rebuilt on the next load.
 */
package net.lannovik.dialog;

import alib.wordcommon.R;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.TtsEvent;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.WordContent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import alib.common.tts.AccentOptions;
import alib.wordcommon.dialog.ActionListDialogFragment;
import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Locale;

import lib.core.adapter.JsonListAdapter;
import lib.core.fragment.BaseDialogFragment;
import lib.core.inject.InjectView;
import lib.core.inject.InjectWrapper;
import lib.core.inject.Injector;
import lib.core.util.LocaleHelper;
import lib.core.util.Logger;
import lib.core.util.ViewWrapper;

import lib.core.util.Logger;
import net.lannovik.db.PushMessage;
import net.lannovik.entw.AppState;
import lib.core.ui.ThemeApplier;

import org.json.JSONObject;

// Bookmark 안에 있는 item 정보를 보여 줄때 사용되는 클래스
public class BookmarkShowDialogFragment extends BaseDialogFragment {
    /**
     * Maps the accent picker's choice to a voice: index 0 gives the US voice and any other index
     * gives UK, so a two-entry list yields US for the first entry and UK for the second. The text
     * is posted on the shared EventBus as a TtsEvent rather than spoken here.
     */
    static void speakWord(String pWord, int position){
        TtsEvent.Language voice = position == 0 ? TtsEvent.Language.US : TtsEvent.Language.UK;
        EventBus.getInstance().post(new TtsEvent(pWord, voice));
    }

    /**
     * Builds the dialog with the adapter and starting index kept only in fields, not in arguments.
     * After the system recreates the fragment both are gone, which onStart detects through the
     * null list.
     */
    public static BookmarkShowDialogFragment newInstance(JsonListAdapter itemList, int position){
        BookmarkShowDialogFragment f = new BookmarkShowDialogFragment();
        f.itemList = itemList;
        f.position = position;
        return f;
    }

    /**
     * Wires the navigation buttons. Previous and next each resubscribe a cold stream, so every
     * click starts a fresh load of the neighbouring row.
     */
    void bindClicks(){
        views.prevButton.clicked(this::showPrevious);
        views.nextButton.clicked(this::showNext);
        views.closeButton.clicked(this::dismissDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view holder has to be built here, once getView() returns the inflated layout, and
        // before onStart subscribes the first load, because bindItem writes through these
        // wrappers.
        views = new Views(getView());

        bindClicks();
        views.voiceButton.clicked(this::onVoiceClicked);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LocaleHelper.apply(getActivity(), Locale.TAIWAN);

        // title 없이 설정 한다.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window background is fully transparent, so only the inflated layout's own background
        // is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Pads the decor view by 50 pixels on every side, so the MATCH_PARENT size set in onResume
        // still leaves a margin around the content.
        getDialog().getWindow().getDecorView().setPadding(50, 50, 50, 50);

        // Inflating with the container as root attaches the layout to it and returns that root.
        View view = inflater.inflate(net.lannovik.entw.R.layout.dialog_bookmark_show, container);

        // The theme name read here is used only to style the activity through ThemeApplier;
        // bindItem reads it again for each item to choose colours and the frequency image.
        String themeName;
        try{
            themeName = AppState.getInstance().getThemeName();
        } catch (Exception e) {
            // This fallback is used when AppState.getInstance() or getThemeName() throws.
            themeName = "AppTheme.Main.blue";
        }
        ThemeApplier.apply(getActivity(), themeName);

        return view;
    }

    /**
     * Holds every widget the dialog touches. Each annotated field is filled from the parent view
     * by its resource id when the constructor runs, so an instance is only valid for the view it
     * was built from.
     */
    public class Views {
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_explanation_text)
        ViewWrapper explanationText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_choice_text)
        ViewWrapper choiceText;

        @InjectWrapper(id = net.lannovik.entw.R.id.main_word_frequency)
        ViewWrapper frequencyImage;
        @InjectWrapper(id = net.lannovik.entw.R.id.progress_text)
        ViewWrapper progressText;

        @InjectWrapper(id = net.lannovik.entw.R.id.voice_button)
        ViewWrapper voiceButton;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_word_text)
        ViewWrapper wordText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_display_text)
        ViewWrapper displayText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_voice_usa_container)
        ViewWrapper voiceUsaContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_voice_usa_text)
        ViewWrapper voiceUsaText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_voice_eng_container)
        ViewWrapper voiceEngContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_voice_eng_text)
        ViewWrapper voiceEngText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_grammer_container)
        ViewWrapper grammerContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_grammer_text)
        ViewWrapper grammerText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_concise_container)
        ViewWrapper conciseContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_concise_text)
        ViewWrapper conciseText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_content_text)
        ViewWrapper contentText;

        @InjectWrapper(id = net.lannovik.entw.R.id.wd_talk_example_text)
        ViewWrapper talkExampleText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_talk_explanation_text)
        ViewWrapper talkExplanationText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_talk_words_text)
        ViewWrapper talkWordsText;
        @InjectWrapper(id = net.lannovik.entw.R.id.wd_question_text)
        ViewWrapper questionText;

        @InjectView(id = net.lannovik.entw.R.id.wd_scroll)
        ScrollView scrollView;

        @InjectWrapper(id = net.lannovik.entw.R.id.close_button)
        ViewWrapper closeButton;
        @InjectWrapper(id = net.lannovik.entw.R.id.next_button)
        ViewWrapper nextButton;
        @InjectWrapper(id = net.lannovik.entw.R.id.prev_button)
        ViewWrapper prevButton;

        @InjectWrapper(id = net.lannovik.entw.R.id.line_split1)
        ViewWrapper splitLine1;
        @InjectWrapper(id = net.lannovik.entw.R.id.line_split2)
        ViewWrapper splitLine2;

        @InjectWrapper(id = net.lannovik.entw.R.id.bookmark_word_container)
        ViewWrapper wordContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.bookmark_talk_container)
        ViewWrapper talkContainer;
        @InjectWrapper(id = net.lannovik.entw.R.id.bookmark_toeic_container)
        ViewWrapper toeicContainer;

        /**
         * Injection needs the inflated view tree, so this is only constructed after onCreateView
         * has returned.
         */
        public Views(View parent) {
            Injector.inject(parent, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is kept in a field only: a dialog that the system recreates has none, so it closes.
        if (itemList == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Subscribing starts the load of the item at the current index; the stream binds the item
        // itself, so no subscriber callbacks are needed.
        itemSubscription.subscribe();
    }

    @Override
    public void onStop() {
        // The helper is closed whenever the dialog stops; getWordHelper builds a new one on the
        // next load, so returning to the dialog still works.
        releaseWordHelper();
        super.onStop();
    }

    /**
     * Shared pipeline for all three loads: the given OnSubscribe runs on an io scheduler thread,
     * each emitted item is bound into the views, and any error goes to the given handler. The
     * handler runs first, then the stream is swapped for an empty one, so a failed load never
     * reaches the subscriber as an error.
     */
    Observable<Item> subscribeItem(Observable.OnSubscribe<Item> apply, Action1<Throwable> error) {
        // bindFragment ties delivery to this fragment, so items are not handed to a fragment that
        // is no longer attached.
        return AppObservable.bindFragment(this, Observable.create(apply))
                .subscribeOn(Schedulers.io())
                .doOnNext(this::bindItem)
                .doOnError(error)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Reloads the current index. loadItem only emits and may move the index; it never calls
     * onCompleted, and any exception it throws becomes the stream's error.
     */
    private synchronized void loadCurrent(Subscriber<? super Item> emitter) {
        emitter.onNext(loadItem(position));
    }

    /**
     * Asks for the row one past the current index; the index only advances if that row resolves to
     * an item with a key.
     */
    private synchronized void loadNext(Subscriber<? super Item> emitter) {
        emitter.onNext(loadItem(position+1));
    }

    /**
     * Same as loadNext but one row back; a failure here leads to the "first item" notice instead
     * of the "last item" one.
     */
    private synchronized void loadPrevious(Subscriber<? super Item> emitter) {
        emitter.onNext(loadItem(position-1));
    }

    /**
     * Error handler for the initial load: the failure is only logged and the dialog stays as it
     * is.
     */
    private static void report(Object error) {
        Logger.log(error);
    }

    /**
     * Uses the state-loss-tolerant dismiss, as onStart does, so closing does not require the
     * fragment state to be unsaved.
     */
    private void dismissDialog(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Created lazily by getWordHelper and closed by releaseWordHelper; both are synchronized
     * because loads run on an io thread while onStop runs on the UI thread.
     */
    private PushMessage wordHelper;

    // ################## View Event #########################

    private void showNext(View v) {
        // Each call re-runs the cold stream, so rapid clicks can start several loads; loadItem is
        // synchronized so they move the index one at a time.
        nextSubscription.subscribe();
    }
    private void showPrevious(View v) {
        prevSubscription.subscribe();
    }

    /**
     * Built in onActivityCreated; everything that writes to the screen relies on it being set
     * first.
     */
    private Views views;

    /**
     * Null after the fragment is recreated by the system, since newInstance is the only place it
     * is assigned.
     */
    private JsonListAdapter itemList;
    /**
     * Written by loadItem on the io thread and read by bindItem and getCurrentCategoryItem, hence
     * volatile.
     */
    private volatile int position;

    /**
     * These three streams are built in field initializers, at construction, but do nothing until
     * subscribed; they differ only in which index they load and what their error handler does.
     */
    Observable<Item> itemSubscription = subscribeItem(this::loadCurrent, BookmarkShowDialogFragment::report);
    /**
     * An error while loading the previous row shows the "first item" notice and leaves the index
     * unchanged.
     */
    Observable<Item> prevSubscription = subscribeItem(this::loadPrevious, this::showFirstDialog);
    /**
     * An error while loading the next row shows the "last item" notice and leaves the index
     * unchanged.
     */
    Observable<Item> nextSubscription = subscribeItem(this::loadNext, this::showLastDialog);

    // ###################### word Helper ##################

    public synchronized PushMessage getWordHelper() {
        // The preference and the user id are read only when the helper is first created; a change
        // to either takes effect once the helper has been released and rebuilt.
        if (wordHelper == null) {
            boolean isWordPositionAbc = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("setting_is_word_position_abc", false);

            wordHelper = new PushMessage(isWordPositionAbc, AppState.getInstance().userId);
        }

        return wordHelper;
    }

    public synchronized void releaseWordHelper() {
        // Null check makes a repeated release, such as onStop running twice, a no-op.
        if (wordHelper != null) {
            wordHelper.close();
            wordHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The window size is forced to fill the screen each time the dialog resumes, before
        // super.onResume, so the layout is measured at full size.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    // Moves to the given position only when the item there has a key
    synchronized Item loadItem(int position) {
        // The row lookup and item resolution happen before the index check, so an out-of-range
        // index fails here with an exception rather than returning an item.
        CategoryItem ci = getCategoryItemAt(position);
        // Only an item with a non-empty key moves the index; one with an empty key is still
        // returned and bound. For example, from index 3 a next click loads row 4, and if its key
        // is empty the screen shows that item while the index stays at 3.
        if (!TextUtils.isEmpty(ci.item.key)) {
            this.position = position;
        }
        return ci.item;
    }

    /**
     * Resolves a row by its "item_id"; optInt gives 0 when the field is missing or not a number,
     * so such rows are looked up as id 0.
     */
    private CategoryItem getCategoryItemAt(int position) {
        JSONObject row = itemList.getItem(position);
        int item_id = row.optInt("item_id");
        PushMessage wh = getWordHelper();
        CategoryItem categoryItem = wh.getCategoryItem(item_id);

        return categoryItem;
    }

    /**
     * Same lookup as getCategoryItemAt but for the stored index, under the lock so it cannot read
     * the index midway through a move.
     */
    private synchronized CategoryItem getCurrentCategoryItem() {
        JSONObject row = itemList.getItem(position);
        int item_id = row.optInt("item_id");
        PushMessage wh = getWordHelper();
        CategoryItem categoryItem = wh.getCategoryItem(item_id);

        return categoryItem;
    }

    void onVoiceClicked(View v) {

        // The text to speak follows the stored index, not whatever is on screen. If the last
        // loaded item had an empty key, these two can differ.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        CategoryItem categoryItem = getCurrentCategoryItem();
        // Stays empty for an item type other than word, TOEIC or talk, and the empty string is
        // still sent on.
        String content = "";

        // Each item type speaks a different field: the word itself, the TOEIC question, or the
        // talk example sentence.
        if (categoryItem.item.itemType() == Item.ItemType.WORD) {
            WordContent wordContent = (WordContent) categoryItem.item.getContent();
            content = wordContent.word;
        }
        else if (categoryItem.item.itemType() == Item.ItemType.TOEIC) {
            ToeicContent toeicContent = (ToeicContent) categoryItem.item.getContent();
            content = toeicContent.question;
        }
        else if (categoryItem.item.itemType() == Item.ItemType.TALK) {
            TalkContent talkContent = (TalkContent) categoryItem.item.getContent();
            content = talkContent.example;
        }

        // "eng" speaks at once in the UK voice and "usa" in the US voice. Any other stored value,
        // including the resource default if it is neither, opens an accent picker instead.
        switch (sharedPref.getString("setting_voice_type", getString(R.string.setting_voice_type_value))){
            case "eng":
                EventBus.getInstance().post(new TtsEvent(content, TtsEvent.Language.UK));
                break;
            case "usa":
                EventBus.getInstance().post(new TtsEvent(content, TtsEvent.Language.US));
                break;
            default:
                // The picker lists the entries from the sound array, and the chosen index goes to
                // speakWord, where index 0 means US and anything else means UK.
                String[] items = getResources().getStringArray(R.array.dialog_items_sound_array);

                String title = getString(R.string.dialog_title_select_accent);

                // The text is copied into a final local so the picker's callback can capture it
                // after this method has returned.
                final String speakText = content;
                ActionListDialogFragment dialog = ActionListDialogFragment.newInstance(R.drawable.setting_sound_icon,
                        title, items, BaseDialogFragment.ButtonStyle.BUTTON0, AppState.getInstance().themePair);
                dialog.setOnActionListener(position -> speakWord(speakText, position));
                dialog.showDialog(getFragmentManager());
                break;
        }
    }

    /**
     * No-op listener; the OK button only needs to close the alert, which AlertDialog does on its
     * own after a positive-button click.
     */
    static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Alert with a title and an OK button but no message body; the previous-page notice uses it.
     */
    void showTitleDialog(int title){
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.main_category_icon_nor)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, BookmarkShowDialogFragment::ignoreClick)
                .create();
        dialog.show();
    }

    /**
     * Alert with a title, a message and an OK button; the next-page notice uses it.
     */
    void showInfoDialog(int title, int content){
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.main_category_icon_nor)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, BookmarkShowDialogFragment::ignoreClick)
                .create();
        dialog.show();
    }
    /**
     * The throwable is ignored: any failure while loading the previous row is treated as having
     * reached the first item.
     */
    private void showFirstDialog(Throwable error) {
        showTitleDialog(R.string.dialog_title_info_first);
    }

    /**
     * The throwable is ignored: any failure while loading the next row is treated as having
     * reached the last item.
     */
    private void showLastDialog(Throwable error) {
        showInfoDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);
    }

    /**
     * Light palette, with mid-gray word text and a darker gray for the talk explanation. It is
     * applied to every word item before the theme check, so only the dark branches need to
     * override it.
     */
    public void applyLightTheme() {
        views.wordText.textColor(Color.parseColor("#808080"));
        views.displayText.textColor(Color.parseColor("#808080"));
        views.voiceUsaText.textColor(Color.parseColor("#808080"));

        views.voiceEngText.textColor(Color.parseColor("#808080"));
        views.grammerText.textColor(Color.parseColor("#808080"));
        views.conciseText.textColor(Color.parseColor("#808080"));

        views.talkExplanationText.textColor(Color.parseColor("#4d4d4d"));

        views.prevButton.background(R.drawable.dialog_action_left_button);
        views.nextButton.background(R.drawable.dialog_action_right_button);
        views.closeButton.background(R.drawable.dialog_action_botton_button);

        views.splitLine1.backgroundColor(Color.parseColor("#808080"));
        views.splitLine2.backgroundColor(Color.parseColor("#808080"));
    }

    /**
     * Dark palette, used by the five black themes together with a dark scroll background; the talk
     * explanation gets the lightest gray.
     */
    public void applyDarkTheme() {
        views.wordText.textColor(Color.parseColor("#b6b6b6"));
        views.displayText.textColor(Color.parseColor("#b6b6b6"));
        views.voiceUsaText.textColor(Color.parseColor("#b6b6b6"));

        views.voiceEngText.textColor(Color.parseColor("#b6b6b6"));
        views.grammerText.textColor(Color.parseColor("#b6b6b6"));
        views.conciseText.textColor(Color.parseColor("#b6b6b6"));

        views.talkExplanationText.textColor(Color.parseColor("#e6e6e6"));

        views.prevButton.background(R.drawable.dialog_action_left_button_bk);
        views.nextButton.background(R.drawable.dialog_action_right_button_bk);
        views.closeButton.background(R.drawable.dialog_action_botton_button_bk);

        views.splitLine1.backgroundColor(Color.parseColor("#b6b6b6"));
        views.splitLine2.backgroundColor(Color.parseColor("#b6b6b6"));
    }

    /**
     * Runs for each emitted item and rebuilds the screen from scratch, so nothing from the
     * previously shown item is left over.
     */
    private void bindItem(Item item) {
        Logger.log(item);

        // All three layouts are hidden first, and only the one matching the item type is shown
        // again; an item of any other type leaves all three hidden.
        views.wordContainer.visibleOrGone(false);
        views.toeicContainer.visibleOrGone(false);
        views.talkContainer.visibleOrGone(false);

        // The progress line is 1-based. For example, index 0 in a list of 10 rows fills the format
        // with 1 and 10. Since the index may not move on an empty-key item, the count can lag the
        // shown item.
        views.progressText.text(R.string.progress_format,
                position+1, itemList.getCount());

        if (item.itemType() == Item.ItemType.WORD) {
            views.wordContainer.visibleOrGone(true);

            WordContent mainWord = (WordContent)item.getContent();

            // An empty or null field hides its section, so words without a display form, a
            // pronunciation or grammar notes show no blank rows.
            boolean hasEngVoice = !TextUtils.isEmpty(mainWord.voice_eng);
            boolean hasUsaVoice = !TextUtils.isEmpty(mainWord.voice_usa);
            boolean hasGrammer = !TextUtils.isEmpty(mainWord.grammer);
            boolean hasDisplay = !TextUtils.isEmpty(mainWord.display);

            // Each new word starts scrolled to the top, even if the previous one was scrolled
            // down.
            views.scrollView.scrollTo(0, 0);
            views.conciseContainer.visibleOrGone(true);

            views.displayText.visibleOrGone(hasDisplay);

            views.voiceUsaContainer.visibleOrGone(hasUsaVoice);
            views.voiceEngContainer.visibleOrGone(hasEngVoice);
            views.grammerContainer.visibleOrGone(hasGrammer);

            // themeName decides the frequency image and the light or dark colours below. The
            // finally block separately sets the activity theme, falling back to AppTheme_Main_blue
            // if resolving fails.
            String themeName;
            try{
                themeName = AppState.getInstance().getThemeName();
            } catch (Exception e) {
                themeName = "AppTheme.Main.blue";
            } finally {
                try{
                    getActivity().setTheme(AccentOptions.create(getActivity(),
                            AppState.getInstance().getThemeName(), AppState.getInstance().getThemeName()).second);
                } catch (Exception e) {
                    getActivity().setTheme(R.style.AppTheme_Main_blue);
                }
            }

            // White background and light colours are set here unconditionally; the dark branches
            // below override both, so the order of these calls matters.
            views.scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
            applyLightTheme();

            // INVISIBLE rather than GONE keeps the frequency image's space when the frequency is
            // zero or less, so the layout does not shift between words.
            if (item.frequency > 0)
                views.frequencyImage.visible();
            else
                views.frequencyImage.invisible();

            // The drawable is chosen by name from the frequency and a theme suffix. For example,
            // frequency 3 under the red theme looks up "main_word_frequency_3_red". getIdentifier
            // returns 0 when no drawable has that name.
            if (themeName.equals("AppTheme.Main.red")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "red", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.violet")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "violet", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.green")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "green", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.mint")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "mint", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.pink")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "pink", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.gold")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "gold", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.indigo")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "indigo", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.gray")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "gray", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }
            } else if (themeName.equals("AppTheme.Main.blackpink")) {
                // The black themes share the "bk" image set and switch the word view to the dark
                // background and palette.
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "bk", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }

                views.scrollView.setBackgroundColor(Color.parseColor("#353535"));
                applyDarkTheme();
            } else if (themeName.equals("AppTheme.Main.blackgray")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "bk", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }

                views.scrollView.setBackgroundColor(Color.parseColor("#353535"));
                applyDarkTheme();
            } else if (themeName.equals("AppTheme.Main.blackmint")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "bk", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }

                views.scrollView.setBackgroundColor(Color.parseColor("#353535"));
                applyDarkTheme();
            } else if (themeName.equals("AppTheme.Main.blackblue")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "bk", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }

                views.scrollView.setBackgroundColor(Color.parseColor("#353535"));
                applyDarkTheme();
            } else if (themeName.equals("AppTheme.Main.blackgold")) {
                try {
                    int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "bk", "drawable",
                            getActivity().getPackageName());
                    views.frequencyImage.image(resId);
                } finally {
                }

                views.scrollView.setBackgroundColor(Color.parseColor("#353535"));
                applyDarkTheme();
            } else {
                // Any theme name not matched above, including the fallback used when the name
                // could not be read, gets the "blue" image set and keeps the light colours.
                int resId = getResources().getIdentifier("main_word_frequency_" + item.frequency + "_" + "blue", "drawable",
                        getActivity().getPackageName());
                views.frequencyImage.image(resId);
            }

            views.wordText.text(mainWord.word);

            views.displayText.text(mainWord.display);
            // The pronunciation lines are filled only when present; a hidden line keeps whatever
            // text it had, but it is not visible.
            if (hasUsaVoice)
                views.voiceUsaText.text(R.string.voice_format,
                        mainWord.voice_usa == null ? "" : mainWord.voice_usa);
            if (hasEngVoice)
                views.voiceEngText.text(R.string.voice_format, mainWord.voice_eng);
            // The grammar and concise text come from helper methods on the content instead of the
            // raw fields, so they are set whether or not their sections are visible.
            views.grammerText.text(mainWord.conciseGrammer());

            views.conciseText.text(mainWord.conciseForDisplay());
            views.contentText.text(mainWord.content);
        }
        else if (item.itemType() == Item.ItemType.TALK) {
            // Talk items show the example sentence and its explanation; the word list is hidden
            // when empty, but its text is still set.
            views.talkContainer.visibleOrGone(true);

            TalkContent mainContent = (TalkContent)item.getContent();
            views.talkExampleText.text(mainContent.example);
            views.talkExplanationText.text(mainContent.explanation);
            boolean hasWords = !TextUtils.isEmpty(mainContent.words);
            views.talkWordsText.visibleOrGone(hasWords);
            views.talkWordsText.text(mainContent.words);
        }
        else if (item.itemType() == Item.ItemType.TOEIC) {
            // TOEIC items show the question, its choices and the explanation, with no visibility
            // checks on the individual fields.
            views.toeicContainer.visibleOrGone(true);

            ToeicContent mainContent = (ToeicContent)item.getContent();
            views.questionText.text(mainContent.question);
            views.choiceText.text(mainContent.choice);
            views.explanationText.text(mainContent.explanation);
        }
    }

}
