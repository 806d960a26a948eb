/*
 * Runs a four-choice quiz screen: it shows one word, TOEIC or talk item, builds four answer
 * options from the item's answer text plus wrong choices taken from the database, and on submit
 * records a wrong answer and opens a result screen. Items reach the screen through Rx item sources
 * for the current, next, previous or random item. Each source saves the data manager's state and
 * passes the item to loadItemAsync, whose LoadItemTask calls updateContent and then showQuestion.
 * The static dataLoaded flag lets updateContent run only while such a task is running. onStart and
 * onActivityResult choose which item to load, either from the data manager or from a stored record
 * list with a saved position. The QuizHost supplies the database and the activity classes, and it
 * receives item changes and taps.
 */
package alib.wordcommon.fragment;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;
import alib.wordcommon.R;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.helper.DailyRecord;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.helper.ShareHelper;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.dialog.CategoryDialog;
import alib.wordcommon.util.FontUtils;
import alib.wordcommon.layout.WLLayoutBubbleOnSlideOff;
import alib.wordcommon.layout.WLLayoutLoading;
import alib.wordcommon.layout.WLLayoutMainActionBar;
import alib.wordcommon.layout.WLLayoutQuizInput4x1;
import alib.wordcommon.layout.WLLayoutSliderQuizOff;
import alib.wordcommon.model.Category;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.WordContent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.NGDialogTextView;
import com.ngcommon.base.RandomUtils;
import com.ngcommon.base.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lib.core.e.BackgroundTask;
import lib.core.fragment.BaseFragment;
import lib.core.i.FeedbackUtils;
import lib.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizCommonFragment extends BaseFragment {
    /**
     * Answer text for the current item, worked out in showQuestion from the item's content; the
     * same value is copied into answer and correctText.
     */
    String concise = "";
    String answer = "";
    /**
     * Emits the data manager's current item. Like every source here, it is built by
     * createItemSource, so subscribing saves state, loads the item into the screen and turns any
     * error into an empty completion after the given handler runs. It is also the fallback that
     * the next-item sources re-subscribe when fetching a next item fails.
     */
    public Observable<CategoryItem> defaultSource = createItemSource(
            subscriber -> subscriber.onNext(getDataManager().getCurrentItem()),
            throwable -> Logger.log(throwable));
    /**
     * Source used when a talk item is skipped while moving backward. It starts as a previous-item
     * source, and applySourceSettings reassigns it to randomSource or prevSource.
     */
    Observable<CategoryItem> backwardSource = createItemSource(
            subscriber -> subscriber.onNext(getDataManager().getPreviousItem()),
            throwable -> {
                Logger.log(throwable);
                showMessageDialog(R.string.dialog_title_info_first);
            });
    /**
     * Source for moving on to the next item. If fetching the next item throws, it shows the
     * last-item dialog and re-emits the current item through defaultSource. applySourceSettings
     * reassigns it to randomSource or sequentialSource.
     */
    Observable<CategoryItem> correctSource = createItemSource(
            subscriber -> subscriber.onNext(getDataManager().getNextItem()),
            throwable -> {
                Logger.log(throwable);
                showInfoDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);
                defaultSource.subscribe();
            });
    /**
     * Previous-item source kept apart from backwardSource so that applySourceSettings can put it
     * back after random mode has replaced backwardSource.
     */
    Observable<CategoryItem> prevSource = createItemSource(
            subscriber -> subscriber.onNext(getDataManager().getPreviousItem()),
            throwable -> {
                Logger.log(throwable);
                showMessageDialog(R.string.dialog_title_info_first);
            });
    /**
     * Next-item source kept apart from correctSource for the same reason: switching back from
     * random mode restores it.
     */
    Observable<CategoryItem> sequentialSource = createItemSource(
            subscriber -> subscriber.onNext(getDataManager().getNextItem()),
            throwable -> {
                Logger.log(throwable);
                showInfoDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);
                defaultSource.subscribe();
            });
    /**
     * Takes the current item of the data manager's random source, cast to WordDatabase. Its error
     * handler is empty, so a failure shows nothing and is swallowed by onErrorResumeNext.
     */
    Observable<CategoryItem> randomSource = createItemSource(
            subscriber -> subscriber.onNext(((WordDatabase) getDataManager().getRandomSource()).getCurrentItem()),
            throwable -> {
            });
    /**
     * Static, so it is shared by every instance of this fragment. LoadItemTask sets it false
     * before delivering an item and true once it finishes, and updateContent returns at once while
     * it is true.
     */
    public static boolean dataLoaded = false;
    /**
     * Supplies the data manager and the target activities. While it is null, getDataManager
     * returns null and the host callbacks are skipped.
     */
    private QuizHost host;
    private WordDatabase dataManager;
    private View contentView;
    private QuizViewHolder viewHolder;
    private WLLayoutMainActionBar actionBar;
    private WLLayoutQuizInput4x1 quizInput;
    private Timer timer;
    /**
     * Hints used on the current question; showQuestion resets it to 0, and the hint button acts
     * only while the count is 3 or less.
     */
    private int hintCount = 0;
    /**
     * Copy of the stored category type, refreshed in showQuestion and by the filter choice. The
     * value 5 selects the data-manager path in updateCategoryTitle; the other values are mapped to
     * record types.
     */
    private int categoryType;
    /**
     * One-shot flag read and cleared by postReload; set after code -11 so the posted onStart
     * reload does not overwrite the item loadNextItem chose.
     */
    private boolean needsRefresh;
    String correctText = null;
    int selectedIndex = 0;
    String lastText = "";
    String lastAnswer = "";
    private QuizState pendingState;
    /**
     * Item last shown by showQuestion. Submit, bookmark toggling, sharing, the category title and
     * the settings return all read it.
     */
    private CategoryItem currentItem;

    /**
     * The host must be set before anything calls getDataManager, because the data manager is
     * created from it on first use.
     */
    public static QuizCommonFragment newInstance(QuizHost host) {
        QuizCommonFragment fragment = new QuizCommonFragment_();
        fragment.setHost(host);
        return fragment;
    }

    public void setHost(QuizHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the lazy ensure helpers and QuizViewHolder can find child views; they only
        // work after this has run.
        this.contentView = inflater.inflate(R.layout.fragment_quiz_common_content, container, false);
        return contentView;
    }

    /**
     * Creates the holder once; the constructor looks up every view and binds the loading and
     * bubble layouts.
     */
    private QuizViewHolder ensureHolder() {
        if (viewHolder == null) {
            viewHolder = new QuizViewHolder(contentView);
        }
        return viewHolder;
    }

    private WLLayoutMainActionBar ensureActionBar() {
        // Looked up and bound once; later calls return the same bar.
        if (actionBar == null) {
            actionBar = (WLLayoutMainActionBar) contentView.findViewById(R.id.wl_actionbar);
            actionBar.bind(getActivity(), 2);
        }
        return actionBar;
    }

    private WLLayoutQuizInput4x1 ensureQuizInput() {
        // Looked up and initialised once, with a click listener that does nothing.
        if (quizInput == null) {
            quizInput = (WLLayoutQuizInput4x1) contentView.findViewById(R.id.layout_quiz_input_4x1_container);
            quizInput.init(getActivity());
            quizInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return quizInput;
    }

    @Override
    public void initView() {
        super.initView();
        ensureHolder();
        ensureActionBar();
        ensureQuizInput();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        applyActionBarVisibility(prefs.getBoolean("setting_is_show_actionbar", true));
        bindActionBarListeners();
        bindQuizListeners();
        initSlider();
        // The placeholder carries the ready title, so updateContent returns at its title check and
        // leaves the inflated layout as it is.
        updateContent(createReadyItem());
        applySourceSettings();
        // The launch counter is updated off the main thread; its result is not used here.
        Async.start(() -> launchCountIncrement(prefs));
        showGuideDialog();
    }

    /**
     * Reads the stored launch count, which defaults to 0, adds one and writes it back with apply;
     * for example, a stored 4 becomes 5 and 5 is returned.
     */
    static Integer launchCountIncrement(SharedPreferences prefs) {
        int count = prefs.getInt("word_fragment_launch_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int total = count + 1;
        editor.putInt("word_fragment_launch_count", total).apply();
        return total;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shown only while the stored guide state is 0. Choosing show opens the launcher screen and
     * finishes this activity, leaving the state at 0. Choosing skip sets the state to 1, so the
     * guide is not offered again. Any exception while building or showing the dialog is printed
     * and ignored.
     */
    private void showGuideDialog() {
        try {
            if (SettingsHelper.getNewUiGuideState(getActivity()) == 0) {
                final NGDialogTextView dialog = new NGDialogTextView();
                dialog.setShowsDialog(false);
                // The listener makes the dialog non-cancelable, so the user has to press one of
                // the two buttons.
                dialog.listener = new NGDialogTextView.Listener() {
                    @Override
                    public boolean isCancelable() {
                        return false;
                    }

                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            openNextScreen();
                        } else {
                            SettingsHelper.setNewUiGuideState(getActivity(), 1);
                        }
                    }

                    @Override
                    public void onBindViews(LinearLayout root, TextView title, ImageView icon, TextView content,
                            TextView leftButton, TextView rightButton) {
                        dialog.headerView.setVisibility(View.GONE);
                        content.setText(R.string.text_dialog_guide_newui_content);
                        dialog.bodyView.setBackgroundColor(getResources().getColor(R.color.cell_background_color_light));
                        leftButton.setText(R.string.text_dialog_guide_newui_skip);
                        rightButton.setText(R.string.text_dialog_guide_newui_show);
                        leftButton.setBackgroundResource(R.drawable.selector_button_dialog_action_left_light);
                        rightButton.setBackgroundResource(R.drawable.selector_button_dialog_action_right_light);
                    }
                };
                dialog.show(getFragmentManager(), "dialog_guide_new_ui_confirm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openNextScreen() {
        // Starts the host's launcher activity and finishes the current one, so this quiz screen is
        // not left behind it.
        startActivity(new Intent(getActivity(), host.getLauncherClass()));
        getActivity().finish();
    }

    private void setLoadingVisible(boolean visible) {
        // Uses ensureHolder, so it works even when called before initView has built the holder.
        ensureHolder().loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -11 moves on to the next item through loadNextItem.
        if (resultCode == -11) {
            loadNextItem();
            // Makes the reload that onStart posts skip once, so it does not replace the item
            // loaded here.
            needsRefresh = true;
        } else if (resultCode == -12) {
            // -12 saves state and finishes the activity only when a session exists.
            // ThemeManager.instance is cleared in either case.
            if (getDataManager().getCurrentSession() != null) {
                getDataManager().saveState();
                getActivity().finish();
            }
            ThemeManager.instance = null;
        } else if (resultCode == -5) {
            // The item comes from the result intent's "result" extra and is shown through a load
            // task, which clears dataLoaded first.
            correctText = concise;
            lastText = "";
            loadItemAsync((CategoryItem) data.getParcelableExtra("result"));
        } else if (resultCode != -999) {
            // On RESULT_CANCELED, settings are re-applied only when the stored flag marks a return
            // from the settings screen. Code -999 is ignored.
            if (resultCode == Activity.RESULT_CANCELED && SettingsHelper.isReturningFromSettings(getActivity())) {
                applySourceSettings();
            }
        }
    }

    /**
     * Moves to the next item. Category type 5 uses correctSource. Any other type loads the stored
     * record list for its record type and picks an entry from the saved position.
     */
    private void loadNextItem() {
        int category = PreferenceUtils.getCategoryType(getActivity());
        if (category == 5) {
            correctSource.subscribe();
            return;
        }
        int recordType = PreferenceUtils.toRecordType(category);
        // The callback works on the loaded list. An empty list only shows the no-items dialog, and
        // the saved position is left untouched.
        RecordLoader.load(getActivity(), recordType, new RecordLoader.Callback() {
            @Override
            public void onLoaded(JSONArray array) {
                if (array.length() == 0) {
                    showInfoDialog(R.string.common_text_no_items_in_table, R.string.dialog_content_info_no_item_in_category_learnlevel_please_select_other_category);
                    return;
                }
                long index = 0L;
                long savedIndex = PreferenceUtils.getPosition(getActivity());
                // A saved value of -1 means no position yet. A value past the end is clamped to
                // the last index, and a negative value other than -1 leaves index at 0. For a list
                // of 10: a saved 15 becomes 9, a saved 3 stays 3, a saved -1 stays -1.
                if (savedIndex != -1L) {
                    if (savedIndex >= array.length()) {
                        savedIndex = array.length() - 1;
                    }
                    if (savedIndex >= 0L) {
                        index = savedIndex;
                    }
                } else {
                    index = savedIndex;
                }
                // Sequential mode steps forward one entry: -1 becomes 0 and 3 becomes 4. At the
                // last entry, for example 9 of 10, it shows the last-item dialog and shows entry 9
                // again. Random mode picks any index from 0 to length - 1.
                if (!isRandomMode() && index < array.length() - 1) {
                    index += 1;
                } else if (!isRandomMode()) {
                    showInfoDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);
                } else {
                    index = RandomUtils.nextInt(array.length());
                }
                // The narrowing cast cannot overflow, because index is always below
                // array.length().
                int idx = (int) index;
                try {
                    int itemId = ((JSONObject) array.get(idx)).getInt("item_id");
                    CategoryItem categoryItem = getDataManager().getItemById(itemId);
                    // The position is saved before the host is told, so a reload started by the
                    // host reads the new position.
                    PreferenceUtils.setPosition(getActivity(), index);
                    if (host != null) {
                        host.onItemChanged(categoryItem);
                    } else {
                        // Without a host the item goes straight to updateContent, which does
                        // nothing unless a load task is running.
                        updateContent(categoryItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by the hint button as well as item taps; ignored while no host is set.
     */
    void onItemClick(View view) {
        if (host != null) {
            host.onItemTapped(view);
        }
    }

    void onSkipClick(View view) {
        if (host != null) {
            host.onSkip();
        }
    }

    /**
     * Animates the clip button, then toggles the bookmark for the item on screen. The icon is
     * selected only when the result is ADDED, and the bookmark lists are reloaded afterwards.
     */
    private void toggleBookmark(View view) {
        FontUtils.animateButton(getActivity(), viewHolder.bookmarkClipButton);
        ThemeManager.toggleBookmark(getActivity(), currentItemContent(), new ThemeManager.BookmarkCallback() {
            @Override
            public void onResult(boolean success, ThemeManager.BookmarkResult result) {
                viewHolder.bookmarkClipIcon.setSelected(result == ThemeManager.BookmarkResult.ADDED);
                reloadBookmarks();
            }
        });
    }

    private void applyActionBarVisibility(boolean visible) {
        // The drop button's selected state is the inverse of the action bar's visibility. Both
        // views ask for a new layout so that the content area resizes.
        viewHolder.menuDropButton.setSelected(!visible);
        actionBar.setActionBarVisible(visible);
        viewHolder.contentContainer.requestLayout();
        actionBar.requestLayout();
    }

    /**
     * Sends the answer result to the host's result activity inside a bundle under "options", with
     * request code 10. If starting it throws, the selected categories are reset to the defaults,
     * set again on the io scheduler, and the current item is then re-emitted through
     * defaultSource.
     */
    private void launchResultScreen(ResultData resultData) {
        Class targetClass = host != null ? host.getResultClass() : null;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("options", resultData);
            Intent intent = new Intent(getActivity(), targetClass);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            getDataManager().setSelectedCategories(getDataManager().getDefaultCategories());
            AppObservable.bindFragment(this, Async.start(
                    () -> getDataManager().setSelectedCategories(getDataManager().getSelectedCategories()),
                    Schedulers.io())).forEach(database -> defaultSource.subscribe());
        }
    }

    /**
     * Stores the item in the wrong-answer list at the store's current level. It uses the key, or
     * the display text when the key is blank, together with the item's id and type. A host
     * wrong-answer code of 0 plays no feedback.
     */
    private void saveWrongAnswer(Item contentItem) {
        WrongAnswerStore wrongAnswerStore = 
                WrongAnswerStore.getInstance();
        try {
            Integer termLevel = wrongAnswerStore.getCurrentLevel();
            wrongAnswerStore.insert(termLevel, contentItem.key.trim().length() > 0 ? contentItem.key : contentItem.display, Integer.valueOf(contentItem.id), Integer.valueOf(contentItem.item_type));
            if (host != null) {
                int code = host.getWrongAnswerCode();
                if (code != 0) {
                    FeedbackUtils.play(getActivity(), code);
                }
            }
        } catch (Exception e) {
            // Insert errors are only logged. The finally block always releases the store and
            // reloads the wrong-answer list, even after a failure.
            Logger.log("saveWrongAnswer=>" + e.getLocalizedMessage());
        } finally {
            WrongAnswerStore.release();
            reloadWrongItems();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both lists are reloaded first, so the bookmark and wrong-answer placeholder categories
        // show current counts.
        reloadBookmarks();
        reloadWrongItems();
        int category = PreferenceUtils.getCategoryType(getActivity());

        if (category == 5) {
            // Type 5 reloads through the posted reload, so a pending needsRefresh can cancel it.
            postReload(this::loadDefaultItem);
        } else {
            int recordType = PreferenceUtils.toRecordType(category);
            RecordLoader.load(getActivity(), recordType, new RecordLoader.Callback() {
                @Override
                public void onLoaded(JSONArray array) {
                    // An empty record list resets the category type and loads the default item
                    // directly, without posting, so needsRefresh is not used up.
                    if (array.length() == 0) {
                        ThemeManager.resetCategoryType(getActivity());
                        loadDefaultItem();
                    } else {
                        // The saved position is clamped into [0, length - 1] and saved back; for a
                        // list of 10, -1 becomes 0 and 12 becomes 9.
                        long index = PreferenceUtils.getPosition(getActivity());
                        index = index >= 0 ? index : 0;
                        index = index < array.length() ? index : array.length() - 1;
                        int idx = (int) index;
                        try {
                            int itemId = ((JSONObject) array.get(idx)).getInt("item_id");
                            CategoryItem categoryItem = getDataManager().getItemById(itemId);
                            PreferenceUtils.setPosition(getActivity(), index);
                            postReload(() -> loadItemAsync(categoryItem));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the item shown, unless needsRefresh asks to skip exactly one reload, then clears it.
     * The reload is posted: a screen that comes back to the front runs onStart before
     * onActivityResult, which sets needsRefresh after Next.
     */
    private void postReload(Runnable reload) {
        // Posting to the main looper runs the check after the current lifecycle calls, including
        // onActivityResult, have finished.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!needsRefresh) {
                reload.run();
            }
            needsRefresh = false;
        });
    }

    /**
     * When coming back from settings with an item already shown, it reloads that same item and
     * clears the flag instead of fetching one.
     */
    private void loadDefaultItem() {
        if (currentItem != null && SettingsHelper.isReturningFromSettings(getActivity())) {
            loadItemAsync(currentItem);
            SettingsHelper.setReturningFromSettings(getActivity(), false);
            return;
        }
        // Random mode draws from the random source; sequential mode re-emits the data manager's
        // current item.
        Observable<CategoryItem> source = isRandomMode() ? randomSource : defaultSource;
        source.subscribe();
    }

    public boolean isRandomMode() {
        // True only when the stored order mode is exactly "random".
        return PreferenceUtils.getOrderMode(getActivity()).contentEquals("random");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (host != null) {
            // Tells the host that the screen is no longer visible; the search button reports the
            // opposite with true.
            host.onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the clock timer and closes the database before the superclass teardown; a later
        // getDataManager call would create a fresh one from the host.
        cancelTimer();
        closeDataManager();
        super.onDestroy();
    }

    /**
     * Random mode routes both correctSource and backwardSource to randomSource. Sequential mode uses
     * the next-item and previous-item sources. This runs from initView, onResume and the settings
     * return, so the sources are rebound each time.
     */
    private void applySourceSettings() {
        if (isRandomMode()) {
            correctSource = randomSource;
            backwardSource = randomSource;
        } else {
            correctSource = sequentialSource;
            backwardSource = prevSource;
        }
        // Updates the time once at once instead of waiting for the first timer tick.
        refreshActionBarWithRetry();
        // Cancelling first matters because this runs on every onResume: without it each call would
        // leave another one-second timer running.
        cancelTimer();
        startClock();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        applyActionBarVisibility(prefs.getBoolean("setting_is_show_actionbar", true));
        // The word text is limited to four lines.
        ViewUtils.setMaxLines(viewHolder.wordText, 4);
        ViewUtils.setFont(getActivity(), viewHolder.submitText, "font/Quicksand-Bold.ttf");
        refreshTheme();
    }

    /**
     * Switches four backgrounds between the dark and light theme resources, based on the flag from
     * ThemeManager.isDarkTheme.
     */
    private void applyThemeColors(boolean dark) {
        if (dark) {
            viewHelper.id(R.id.main_background).backgroundColor(
                    getResources().getColor(R.color.ntheme_background_main_navigation_actionbar_dark));
            viewHolder.contentContainer.setBackgroundResource(
                    R.drawable.selector_quiz_content_container_background_ntheme_black);
            viewHolder.navigator.setBackgroundColor(
                    getResources().getColor(R.color.ntheme_background_main_content_dark));
            viewHolder.hintButton.setBackgroundResource(
                    R.drawable.selector_quiz_hint_ntheme_black);
        } else {
            viewHelper.id(R.id.main_background).backgroundColor(
                    getResources().getColor(R.color.ntheme_background_main_navigation_actionbar_light));
            viewHolder.contentContainer.setBackgroundResource(
                    R.drawable.selector_quiz_content_container_background_ntheme_light);
            viewHolder.navigator.setBackgroundColor(
                    getResources().getColor(R.color.ntheme_background_main_content_light));
            viewHolder.hintButton.setBackgroundResource(
                    R.drawable.selector_quiz_hint_ntheme_light);
        }
    }

    public void refreshTheme() {
        // Custom layouts re-theme themselves first. ThemeManager.dispatchTheme then calls exactly
        // one of the twelve callbacks, each of which sets the bookmark icon, the word colour and
        // the submit background for that theme number.
        actionBar.applyTheme();
        quizInput.observeTheme();
        ensureHolder().sliderOff.applyTheme();
        ensureHolder().bubbleOnSlide.applyTextColor();
        ensureHolder().loadingLayout.applyTheme();
        applyThemeColors(ThemeManager.isDarkTheme(getActivity()));
        ThemeManager.dispatchTheme(getActivity(), new ThemeManager.ThemeChangeListener() {
            @Override
            public void onTheme1() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme1);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme1);
            }

            @Override
            public void onTheme2() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme2);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme2);
            }

            @Override
            public void onTheme3() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme3);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme3);
            }

            @Override
            public void onTheme4() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme4);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme4);
            }

            @Override
            public void onTheme5() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme5);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme5);
            }

            @Override
            public void onTheme6() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme6);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme6);
            }

            @Override
            public void onTheme7() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme7);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme7);
            }

            @Override
            public void onTheme8() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme8);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme8);
            }

            @Override
            public void onTheme9() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme9);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme9);
            }

            @Override
            public void onTheme10() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme10);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme10);
            }

            @Override
            public void onTheme11() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme11);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme11);
            }

            @Override
            public void onTheme12() {
                viewHolder.bookmarkClipIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme12);
                viewHolder.wordText.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
                viewHolder.submitButton.setBackgroundResource(R.drawable.selector_main_bottom_done_theme12);
            }
        });
    }

    /**
     * Formats the current date with the default locale and time zone; updateContent compares it as
     * a string with the stored share_date.
     */
    public String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private void updateContent(CategoryItem categoryItem) {
        // Once a load task has finished, direct calls do nothing until the next task starts.
        if (dataLoaded) {
            return;
        }
        ensureHolder();
        try {
            // The ready placeholder is never shown. Any exception while reading the title, for
            // example from a null item or category, clicks the category button so the user can
            // pick a category.
            String readyTitle = getActivity().getString(R.string.ready_category_item_title);
            if (categoryItem.category.title.equals(readyTitle)) {
                return;
            }
        } catch (Exception ignored) {
            viewHelper.id(R.id.category_button).click();
            return;
        }
        Logger.log(" updateContent " + categoryItem.category.title);
        int categoryId = categoryItem.category_id;
        // Only talk items in the bookmark category take the else branch. Talk items elsewhere are
        // skipped by moving on in the data manager's current direction; if neither direction is
        // set, nothing is loaded. Non-talk items are shown.
        if (categoryId != getDataManager().bookmarkCategoryId || categoryItem.item.itemType() != Item.ItemType.TALK) {
            Logger.log(" updateContent TALK  " + categoryItem.item.itemType());
            if (categoryItem.item.itemType() == Item.ItemType.TALK) {
                Logger.log(" updateContent TALK  " + categoryItem.category.title);
                if (getDataManager().isForward()) {
                    correctSource.subscribe();
                } else if (getDataManager().isBackward()) {
                    backwardSource.subscribe();
                }
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String shareDate = prefs.getString("share_date", "");
                Logger.log("share_date =>" + shareDate, "getCurrentTimeStamp =>" + todayDate());
                // The daily counter is reset when the stored share_date is not today's date; an
                // empty share_date always triggers a reset.
                if (!shareDate.trim().equals(todayDate().trim())) {
                    DailyRecord.getInstance().reset();
                }
                // The history count and the history limit, which defaults to "5", are read here
                // only for the log.
                int historyCount = SettingsHelper.getHistoryCount(getActivity());
                int limit = Integer.parseInt(prefs.getString("setting_is_history_on_list", "5"));
                Logger.log("limitlimitlimit=>" + limit + " count_hitory =>" + historyCount);
                viewHolder.wordText.setVisibility(View.VISIBLE);
                Logger.log(categoryItem);
                hintCount = 0;
                reloadBookmarks();
                reloadWrongItems();
                // The hint count is reset and both lists are reloaded before the question is
                // built, so the hints and bookmark state start fresh.
                showQuestion(categoryItem);
            }
        } else {
            // Talk items in the bookmark category fall back to the last word bookmark
            Logger.log(" updateContent TALK  \u3138\u3138  ");
            // Going forward skips the talk item. Otherwise it shows the last word bookmark by
            // calling itself; that item is not a talk item, so the recursion stops. With no word
            // bookmarks, optJSONObject(-1) returns null and nothing is shown.
            if (getDataManager().isForward()) {
                correctSource.subscribe();
            } else {
                JSONArray bookmarks = getDataManager().favoriteWordItems;
                JSONObject bookmark = bookmarks.optJSONObject(getDataManager().favoriteWordItems.length() - 1);
                if (bookmark != null) {
                    CategoryItem item = getDataManager().getItem(getDataManager().bookmarkCategoryId, bookmark.optInt("item_id"));
                    updateContent(item);
                }
            }
        }
    }

    /**
     * Sets the action bar title and counter. Type 5 shows the category title and the item
     * position, planned or alphabetical, over the item count; for example, the third of 20 gives
     * "(3/20)". Placeholder favorite or wrong-answer categories take their counts from the lists
     * loaded in the data manager.
     */
    private void updateCategoryTitle(CategoryItem categoryItem) {
        int rawType;
        String title;
        if (categoryType == 5) {
            Category category = categoryItem.category;
            int position = getDataManager().getSortOrder() == WordDatabase.SortOrder.PLANNED
                    ? categoryItem.position_in_category
                    : categoryItem.position_abc_in_category;
            if (category.id == FavoriteStore.placeholderItemId) {
                category.item_count = getDataManager().favoriteItems.length();
            }
            if (category.id == WrongAnswerStore.placeholderItemId) {
                category.item_count = getDataManager().wrongAnswerItems.length();
            }
            actionBar.setCategory(category.title, String.format(Locale.US, "(%d/%d)", position, category.item_count));
            return;
        }
        // Category types map to record types and titles: 2 to 1, 3 to 2, 1 to 4 and 4 to 3. Any
        // other type sets no title.
        if (categoryType == 2) {
            rawType = 1;
            title = getString(R.string.dialog_category_toplevel_unknown_title);
        } else if (categoryType == 3) {
            rawType = 2;
            title = getString(R.string.dialog_category_toplevel_unknown_title);
        } else if (categoryType == 1) {
            rawType = 4;
            title = getString(R.string.dialog_category_toplevel_unknown_uncertain_title);
        } else if (categoryType == 4) {
            rawType = 3;
            title = getString(R.string.dialog_category_toplevel_learned_title);
        } else {
            rawType = -1;
            title = null;
        }
        if (rawType != -1) {
            final String display = title;
            RecordLoader.load(getActivity(), rawType, new RecordLoader.Callback() {
                @Override
                public void onLoaded(JSONArray array) {
                    // The counter is the saved position plus one over the list length; position 4
                    // in a list of 12 shows "(5/12)".
                    String countText = String.format(Locale.US, "(%d/%d)", PreferenceUtils.getPosition(getActivity()) + 1, array.length());
                    actionBar.setCategory(display, countText);
                }
            });
        }
    }

    /**
     * Builds the question for an item with a non-null key: today's count goes into the bubble, the
     * answer text is worked out per item type, and the answer is mixed with wrong choices into the
     * four options.
     */
    private void showQuestion(CategoryItem categoryItem) {
        if (categoryItem.item.key != null) {
            currentItem = categoryItem;
            this.categoryType = PreferenceUtils.getCategoryType(getActivity());
            int count = DailyRecord.getInstance().count(todayDate());
            viewHolder.bubbleOnSlide.bubbleViews.textBubbleTodayCount.setText(String.valueOf(count));
            Logger.log(currentItem);
            PreferenceManager.getDefaultSharedPreferences(getActivity());
            correctText = null;
            // The item is fetched again by id so that the wrong choices come from the category it
            // is stored under.
            CategoryItem latestItem = getDataManager().getItemById(categoryItem.item.id);
            String[] terms = getDataManager().getWrongChoices(categoryItem.item.key, latestItem.category_id);
            switch (categoryItem.item.itemType()) {
                case WORD:
                    viewHolder.wordText.setText(categoryItem.item.key);
                    // Keys longer than 13 characters use the smaller 22.5 size; a 14-character
                    // word is shrunk, a 13-character one is not.
                    if (categoryItem.item.key.length() > 13) {
                        viewHolder.wordText.setTextSize(22.5F);
                    } else {
                        viewHolder.wordText.setTextSize(37.5F);
                    }
                    // Takes the first line of the concise text and removes any of the nine
                    // characters listed in the pattern, so the option text matches the plain
                    // meaning.
                    concise = ((WordContent) categoryItem.item.getContent())
                            .conciseForDisplay().split("\n")[0]
                            .replaceAll("([\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468])", "");
                    break;
                case TOEIC:
                    concise = ((ToeicContent) categoryItem.item.getContent()).markedChoice();
                    break;
                case TALK:
                    concise = ((TalkContent) categoryItem.item.getContent()).concise;
                    break;
                default:
                    break;
            }
            // For item types other than the three cases, concise keeps the previous item's value.
            correctText = concise;
            answer = concise;
            String correctAnswerText = correctText;
            ArrayList<String> options = new ArrayList<>();
            ArrayList<String> left = new ArrayList<>();
            ArrayList<String> right = new ArrayList<>();
            options.clear();
            // The answer plus the wrong choices are shuffled. At least four options are needed,
            // because the loops below and the four-option input index up to 3.
            options.add(correctAnswerText);
            for (int i = 0; i < terms.length; i++) {
                options.add(terms[i]);
            }
            Collections.sort(options);
            left.clear();
            right.clear();
            Collections.shuffle(options);
            for (int i = 0; i < 2; i++) {
                left.add(options.get(i));
            }
            for (int i = 2; i < 4; i++) {
                right.add(options.get(i));
            }
            selectedIndex = 0;
            pendingState = QuizState.from(getActivity());
            // The input is reset before the new texts are set, so options disabled by hints on the
            // last question become enabled again.
            quizInput.reset();
            quizInput.setTexts(options);
        }
    }

    public void saveScreenshot() {

        // Shares the whole root view that holds the content container, together with the item on
        // screen.
        View mainView = contentView.findViewById(R.id.wd_content_container).getRootView();
        ShareHelper.share(getActivity(), mainView, currentItem);
    }

    private boolean isAnswerCorrect() {
        // Both sides are trimmed, so " apple" matches "apple ".
        return quizInput.get_text_selected().trim().contentEquals(answer.trim());
    }

    protected Class<?> getSettingsClass() {
        // Needs a host; the settings button uses this class as its target.
        return host.getTargetClass();
    }

    /**
     * Created lazily from the host on first use and then cached until closeDataManager or
     * resetDataManager clears it.
     */
    public WordDatabase getDataManager() {
        if (dataManager == null && host != null) {
            dataManager = host.createDataManager(getActivity());
        }
        return dataManager;
    }

    public void resetDataManager() {
        // Only drops the reference; the database is not closed here.
        dataManager = null;
    }

    public void closeDataManager() {
        if (dataManager != null) {
            // Closes the database only while it is still open; the reference is cleared either
            // way.
            if (dataManager.getDatabase().isOpen()) {
                dataManager.close();
            }
            dataManager = null;
        }
    }

    void initSlider() {
        try {
            // Unlocking the slider saves state, finishes the activity and logs the event, but only
            // when a session exists; ThemeManager.instance is cleared in every case. Sliding shows
            // the bubble while it is visible. Setup errors are logged.
            viewHolder.sliderOff.setUp(getActivity(), new WLLayoutSliderQuizOff.QuizOffListener() {
                @Override
                public void onUnlock() {
                    if (getDataManager().getCurrentSession() != null) {
                        getDataManager().saveState();
                        getActivity().finish();
                        logCompletedEvent();
                    }
                    ThemeManager.instance = null;
                }

                @Override
                public void onSlideChanged(boolean visible) {
                    viewHolder.bubbleOnSlide.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * Logs an event with the ok and click strings and the current category title; any failure,
     * such as a missing current item, is printed.
     */
    void logCompletedEvent() {
        try {
            String eventValue = getResources().getString(R.string.ok);
            String eventLabel = getResources().getString(R.string.click);
            logEvent(eventValue, eventLabel, getDataManager().getCurrentItem().category.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showCategoryDialog(View view) {
        // Reloads both lists so that the data manager holds current bookmark and wrong-answer data
        // while the dialog is open.
        reloadBookmarks();
        reloadWrongItems();
        CategoryDialog dialog = new CategoryDialog();
        dialog.listener = new CategoryDialog.Listener() {
            @Override
            public void onCategoriesSelected(int action, Set<Category> selectedCategories) {
                // A zero action or a null set is ignored.
                if (action == 0 || selectedCategories == null) {
                    return;
                }
                // The new selection is applied only when it differs from the current one: it is
                // saved, and the host receives the data manager's new current item.
                boolean changed = !getDataManager().getSelectedCategories().equals(selectedCategories);
                reloadBookmarks();
                reloadWrongItems();
                if (changed) {
                    CategoryItem item;
                    getDataManager().setSelectedCategories(selectedCategories);
                    getDataManager().saveState();
                    item = getDataManager().getCurrentItem();
                    host.onItemChanged(item);
                }
            }

            @Override
            public void onFilterSelected(int category) {
                // Choosing a filter sets the position to -1, so loadNextItem starts at entry 0. It
                // clears the cached record lists for types 1 to 4 so that they are loaded again,
                // then loads the next item.
                PreferenceUtils.setPosition(getActivity(), -1L);
                PreferenceUtils.setCategoryType(getActivity(), category);
                RecordLoader.reset(4);
                RecordLoader.reset(1);
                RecordLoader.reset(2);
                RecordLoader.reset(3);
                categoryType = category;
                reloadCurrent();
            }
        };
        if (getActivity() != null) {
            dialog.show(getActivity().getFragmentManager(), "dialog_category");
        }
    }

    void reloadCurrent() {
        loadNextItem();
    }

    /**
     * Queries bookmarks at the store's current level, sorted by word or by position. The store is
     * always released in finally, even when the query throws.
     */
    public void reloadBookmarks() {
        FavoriteStore favoriteStore = FavoriteStore.getInstance();
        try {
            boolean wordMode = PreferenceUtils.isSortByWord(getActivity());
            Integer termLevel = favoriteStore.getCurrentLevel();
            getDataManager().favoriteItems = favoriteStore.query(termLevel, wordMode ? "word" : "position");
            // Word bookmarks leave out talk items (item_type 4)
            getDataManager().favoriteWordItems = new JSONArray();
            for (int i = 0; i < getDataManager().favoriteItems.length(); i++) {
                JSONObject bookmark = getDataManager().favoriteItems.optJSONObject(i);
                if (bookmark.optInt("item_type") != 4) {
                    getDataManager().favoriteWordItems.put(bookmark);
                }
            }
            Logger.log("word_bookmark_array===>" + getDataManager().favoriteWordItems.length());
        } finally {
            FavoriteStore.release();
        }
    }

    void onBackClick(View view) {
        if (host != null) {
            host.onBack();
        }
    }

    /**
     * Same query and release pattern as reloadBookmarks, without the talk filter.
     */
    public void reloadWrongItems() {
        WrongAnswerStore wrongAnswerStore = WrongAnswerStore.getInstance();
        try {
            boolean wordMode = PreferenceUtils.isSortByWord(getActivity());
            Integer termLevel = wrongAnswerStore.getCurrentLevel();
            getDataManager().wrongAnswerItems = wrongAnswerStore.query(termLevel, wordMode ? "word" : "position");
        } finally {
            WrongAnswerStore.release();
        }
    }

    /**
     * Simple dialog with a title, a message and an OK button that only closes it.
     */
    void showInfoDialog(int title, int message) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.main_category_icon_nor)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_text_ok, (dialogInterface, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Same as showInfoDialog, but without a message.
     */
    void showMessageDialog(int title) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.main_category_icon_nor)
                .setTitle(title)
                .setPositiveButton(R.string.common_text_ok, (dialogInterface, which) -> {
                })
                .create()
                .show();
    }

    void hideLoading() {
        setLoadingVisible(false);
    }

    public void loadItemAsync(CategoryItem categoryItem) {
        // The ready placeholder is skipped. Any other item goes through a LoadItemTask on the
        // shared BackgroundTask executor.
        if (!categoryItem.category.title.equals(getString(R.string.ready_category_item_title))) {
            new LoadItemTask().executeOnExecutor(BackgroundTask.EXECUTOR, new CategoryItem[]{categoryItem});
        }
    }

    /**
     * Wraps an emitter as a fragment-bound Observable whose emitting function runs on the io
     * scheduler. Each item first saves state, then goes to loadItemAsync. The emitters only call
     * onNext and never onCompleted, so doOnTerminate hides the loading view only on error; on
     * success LoadItemTask hides it. onErrorResumeNext turns errors into completion, so a plain
     * subscribe() does not throw.
     */
    Observable<CategoryItem> createItemSource(Observable.OnSubscribe<CategoryItem> source, Action1<Throwable> onError) {
        return AppObservable
                .bindFragment(this, Observable.create(source))
                .subscribeOn(Schedulers.io())
                .doOnNext(item -> getDataManager().saveState())
                .doOnNext(this::loadItemAsync)
                .doOnTerminate(this::hideLoading)
                .doOnError(onError)
                .onErrorResumeNext(Observable.empty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the sources and restarts the clock each time the screen comes back to the front.
        applySourceSettings();
    }

    /**
     * Looks up every view once from the inflated layout and binds the loading and bubble layouts
     * to the activity; it requires onCreateView to have run.
     */
    class QuizViewHolder {
        public RelativeLayout contentContainer;
        public WLLayoutLoading loadingLayout;
        public RelativeLayout bookmarkClipButton;
        public ImageView bookmarkClipIcon;
        public RelativeLayout menuDropButton;
        public TextView wordText;
        public ImageView recentIcon;
        public RelativeLayout hintButton;
        public LinearLayout navigator;
        public WLLayoutSliderQuizOff sliderOff;
        public LinearLayout submitButton;
        public TextView submitText;
        public WLLayoutBubbleOnSlideOff bubbleOnSlide;

        public QuizViewHolder(View view) {
            contentContainer = (RelativeLayout) view.findViewById(R.id.wd_content_container);
            loadingLayout = (WLLayoutLoading) view.findViewById(R.id.layout_loading);
            loadingLayout.bind(getActivity());
            bookmarkClipButton = (RelativeLayout) view.findViewById(R.id.button_bookmark_clip);
            bookmarkClipIcon = (ImageView) view.findViewById(R.id.imageview_button_bookmark_clip);
            menuDropButton = (RelativeLayout) view.findViewById(R.id.button_menu_drop_down_up);
            wordText = (TextView) view.findViewById(R.id.wd_word_text);
            recentIcon = (ImageView) view.findViewById(R.id.recent_icon);
            hintButton = (RelativeLayout) view.findViewById(R.id.button_hint);
            navigator = (LinearLayout) view.findViewById(R.id.wd_navigator);
            sliderOff = (WLLayoutSliderQuizOff) view.findViewById(R.id.layout_quiz_slider_off);
            submitButton = (LinearLayout) view.findViewById(R.id.button_submit);
            submitText = (TextView) view.findViewById(R.id.textview_button_submit);
            bubbleOnSlide = (WLLayoutBubbleOnSlideOff) view.findViewById(R.id.layout_bubble_slide_off);
            bubbleOnSlide.bind(getActivity());
        }
    }

    /**
     * Placeholder item recognised only by its ready title: updateContent and loadItemAsync both
     * ignore it.
     */
    CategoryItem createReadyItem() {
        CategoryItem item = new CategoryItem();
        item.position_in_category = 777;
        Category category = new Category();
        category.title = getString(R.string.ready_category_item_title);
        category.item_count = 777;
        Item itemContent = new Item();
        WordContent content = new WordContent();
        content.display = "";
        content.word = "";
        content.concise = getString(R.string.ready_category_item_concise);
        content.content = "";
        content.grammer = "";
        itemContent.setContent(content);
        item.category = category;
        item.item = itemContent;
        return item;
    }

    /**
     * Falls back to the data manager's current item when nothing has been shown yet.
     */
    Item currentItemContent() {
        // The word on screen: a learn-level list does not move the data manager's position.
        return currentItem != null ? currentItem.item : getDataManager().getCurrentItem().item;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * Cancels and purges the running timer; the reference stays set until startClock replaces it.
     */
    protected void cancelTimer() {
        if (getTimer() != null) {
            getTimer().cancel();
            getTimer().purge();
        }
    }

    // Retries the action bar refresh; after three failures the time views are hidden
    public void refreshActionBarWithRetry() {
        // The counter goes up before each try, so refreshTime is called up to four times; only
        // after the fourth failure, when the attempt is 4, are the time views hidden. A failure
        // there is ignored too.
        int attempt = 0;
        while (true) {
            attempt++;
            try {
                actionBar.refreshTime();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (attempt > 3) {
                    try {
                        actionBar.hideTimeViews();
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
            }
        }
    }

    protected void startClock() {
        // Each call creates a new Timer. The first tick comes after 50 ms, then one every 1000 ms,
        // and each tick posts the refresh to the UI thread.
        setTimer(new Timer());
        getTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> refreshActionBarWithRetry());
            }
        }, 50L, 1000L);
    }

    /**
     * Wires the action bar buttons: search reports visible to the host, settings opens the
     * settings class, the wrong-list button goes back through the host, category opens the dialog,
     * and share passes the content view to the host's menu.
     */
    void bindActionBarListeners() {
        actionBar.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    host.onVisibilityChanged(true);
                }
            }
        });
        actionBar.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before launching, so that when the screen returns, onStart and
                // onActivityResult can tell that it came back from settings.
                SettingsHelper.setReturningFromSettings(getActivity(), true);
                Intent intent = new Intent(getActivity(), getSettingsClass());
                startActivityForResult(intent, 10);
            }
        });
        actionBar.wrongListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        actionBar.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog(view);
            }
        });
        actionBar.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    host.onMenuTapped(view, contentView);
                }
            }
        });
    }

    /**
     * Wires the quiz controls. The menu button flips the stored action bar flag, using a
     * synchronous commit, and applies it. The recent icon, which forwards to onSkip, is hidden at
     * the end.
     */
    void bindQuizListeners() {
        viewHolder.bookmarkClipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookmark(view);
            }
        });
        viewHolder.menuDropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean visible = !prefs.getBoolean("setting_is_show_actionbar", true);
                prefs.edit().putBoolean("setting_is_show_actionbar", visible).commit();
                applyActionBarVisibility(visible);
            }
        });
        viewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = quizInput.get_text_selected();
                boolean correct = isAnswerCorrect();
                String correctText = answer.trim();
                // The result carries 1 or 0 for correct, the item, the selected text, "local" and
                // the trimmed answer. A wrong answer is stored before the result screen opens.
                ResultData resultData = new ResultData(correct ? 1 : 0, currentItem, selected, "local", correctText);
                if (!correct) {
                    saveWrongAnswer(currentItem.item);
                }
                launchResultScreen(resultData);
            }
        });
        viewHolder.hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the first three taps disables one random enabled option that is not the
                // answer. From the fourth tap on, the count still rises but nothing happens; if
                // only the answer is left enabled, nothing is disabled.
                hintCount++;
                if (hintCount <= 3) {
                    onItemClick(view);
                    ArrayList<Integer> candidates = new ArrayList<>();
                    for (int i = 0; i < 4; i++) {
                        if (quizInput.isOptionEnabled(i) && !quizInput.getOptionText(i).trim().contentEquals(answer.trim())) {
                            candidates.add(i);
                        }
                    }
                    if (!candidates.isEmpty()) {
                        int idx = RandomUtils.nextInt(candidates.size());
                        quizInput.setOptionEnabled(candidates.get(idx), false);
                    }
                }
            }
        });
        viewHolder.recentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClick(view);
            }
        });
        viewHolder.recentIcon.setVisibility(View.GONE);
    }

    /**
     * doInBackground only publishes the item straight back as progress, so the work happens in
     * onProgressUpdate. onPreExecute clears dataLoaded first so that updateContent accepts the
     * item.
     */
    private class LoadItemTask extends BackgroundTask<CategoryItem, CategoryItem, Void> {
        @Override
        protected void onPreExecute() {
            dataLoaded = false;
            setLoadingVisible(true);
        }

        @Override
        protected Void doInBackground(CategoryItem... categoryItems) {
            publishProgress(categoryItems);
            return null;
        }

        @Override
        protected void onProgressUpdate(CategoryItem... categoryItems) {
            updateContent(categoryItems[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Set even when the fragment is no longer added, which blocks direct updateContent
            // calls until the next task starts.
            dataLoaded = true;
            // View updates are skipped once the fragment is detached. For an added fragment it
            // hides the loading view, updates the category title and marks the bookmark button for
            // the item on screen.
            if (isAdded()) {
                setLoadingVisible(false);
                updateCategoryTitle(currentItem);
                if (currentItem != null) {
                    boolean bookmarked = ThemeManager.isBookmarked(getActivity(), currentItem.item.id);
                    viewHolder.bookmarkClipButton.setSelected(bookmarked);
                }
            }
        }
    }

    /**
     * Callbacks that the embedding screen provides: the data manager factory, the settings, result
     * and launcher activity classes, item change, tap, menu, visibility, skip and back events, and
     * the wrong-answer feedback code, where 0 means none.
     */
    public interface QuizHost {
        WordDatabase createDataManager(Context context);

        Class getTargetClass();

        void onItemChanged(CategoryItem item);

        void onItemTapped(View view);

        void onMenuTapped(View anchor, View drawerRoot);

        void onVisibilityChanged(boolean visible);

        Class getResultClass();

        void onSkip();

        void onBack();

        int getWrongAnswerCode();

        Class getLauncherClass();
    }
}
