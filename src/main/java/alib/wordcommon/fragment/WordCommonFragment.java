/*
 * Shows one study item at a time (a word, a talk phrase or a TOEIC item) and moves between items
 * on swipes, list picks and category picks. Items come from two sources. One is the WordDatabase
 * the Listener creates, read on the IO scheduler by four loader observables. The other is a JSON
 * id list from RecordLoader or ThemeManager, resolved with getItemById. Both paths end in
 * selectItem, which stores currentItem and redraws every view group; the stored category type
 * picks the path (5 uses the database loaders, 4 the learned list, other values RecordLoader).
 * Positions, category type and order mode live in shared preferences, and a repeating Timer
 * refreshes the action bar clock while the fragment is resumed.
 */
package alib.wordcommon.fragment;

import alib.wordcommon.R;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.dialog.CategoryDialog;
import alib.wordcommon.dialog.ListDialog;
import alib.wordcommon.dialog.VocabListDialog;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.ListTypeEvent;
import alib.wordcommon.helper.DailyRecord;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.helper.ShareHelper;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.layout.WLLayoutBubbleOnSlideOff;
import alib.wordcommon.layout.WLLayoutLearnLevelButton;
import alib.wordcommon.layout.WLLayoutLoading;
import alib.wordcommon.layout.WLLayoutMainActionBar;
import alib.wordcommon.layout.WLLayoutSlideMain;
import alib.wordcommon.layout.WLLayoutTextViewContentHeader;
import alib.wordcommon.model.Category;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.WordContent;
import alib.wordcommon.util.FontUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ngcommon.base.NGDialogTextView;
import com.ngcommon.base.RandomUtils;
import com.ngcommon.base.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import rx.Observable;
import rx.android.app.AppObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import lib.core.fragment.BaseFragment;
import lib.core.util.Logger;
import lib.core.util.StatusBarUtils;
import lib.core.util.ToastUtil;
import lib.core.widget.DeepScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordCommonFragment extends BaseFragment {

	/**
	 * Inflated layout root. Every view lookup, including the lazy Views holder and the action bar,
	 * reads from it, so onCreateView must have set it before initView runs.
	 */
	View rootView;

	/**
	 * Holder of all looked-up child views, built once by getViews. Most methods read this field
	 * directly, so they rely on initView having called getViews first.
	 */
	Views views;
	/**
	 * Host callbacks; may be null. Several paths check for that, but getLearnManager returns null
	 * without a listener and most callers use its result directly.
	 */
	Listener listener;

/**
 * Set and bound lazily by getActionBar. Code that reads this field directly (click bindings,
 * theming, the category title, the clock refresh) depends on initView having called that getter.
 */
private WLLayoutMainActionBar actionBar;

/**
 * Database for the current selection. getLearnManager creates it on first use and
 * releaseLearnManager closes it in onDestroy.
 */
private WordDatabase learnManager;

/**
 * Item on screen, set only by selectItem. It is null until a real item has been selected, yet
 * getItem, the move callbacks and the share path dereference it.
 */
private CategoryItem currentItem;

/**
 * Category type copied from preferences in selectItem, or set by onFilterSelected. finishLearning
 * and updateCategoryTitle read this copy rather than the stored value.
 */
private int categoryType;
    /**
     * Item that was on screen when the last type 5 move or finish began. The loaders deliver
     * later, so this holds the item being left.
     */
    private CategoryItem lastItem;

    public static WordCommonFragment newInstance(Listener listener) {

        // Creates an instance of WordCommonFragment_ rather than of this class, and attaches the
        // listener before any lifecycle callback runs.
        WordCommonFragment wordCommonFragment = new WordCommonFragment_();
        wordCommonFragment.setListener(listener);
        return wordCommonFragment;
    }

    /**
     * Static, so it is shared by all instances. Type 5 moves set it so the next word or talk item
     * speaks automatically when the autosound setting is on; onResume and onPermissionGranted
     * clear it.
     */
    private static boolean autoSoundPending = false;

    /**
     * Emits the database's current item. Each subscribe runs the lambda again, so getLearnManager
     * is touched only at subscription time, not while the fields are initialised; errors are only
     * logged.
     */
    public Observable<CategoryItem> currentLoader = createLoader(subscriber -> subscriber.onNext(getLearnManager().getCurrentItem()),
            throwable -> Logger.log(throwable));

    /**
     * Steps the database back one item. Any error is logged and then shows the first-item notice.
     */
    Observable<CategoryItem> previousLoader = createLoader(subscriber -> subscriber.onNext(getLearnManager().getPreviousItem()),
            throwable -> {
                Logger.log(throwable);
                showInfoDialog(R.string.dialog_title_info_first);
            });

    /**
     * Steps the database forward one item. Any error is logged and then shows the last-item
     * message.
     */
    Observable<CategoryItem> nextLoader = createLoader(subscriber -> subscriber.onNext(getLearnManager().getNextItem()),
            throwable -> {
                Logger.log(throwable);
                showMessageDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);
            });

    /**
     * Reads the current item of the database's random source, cast to WordDatabase. Errors are
     * dropped without any message.
     */
    Observable<CategoryItem> randomLoader = createLoader(
            subscriber -> subscriber.onNext(((WordDatabase) getLearnManager().getRandomSource()).getCurrentItem()),
            throwable -> {
            });


    /**
     * Callbacks the host supplies. The fragment uses them to build its database, hand off items of
     * another type, open other screens, and play or share content.
     */
    public interface Listener {

        /**
         * Activity the settings button opens, reached through getTargetActivity.
         */
        Class getTargetClass();
        /**
         * Called from getLearnManager the first time a database is needed, and again after
         * resetLearnManager or releaseLearnManager has dropped it.
         */
        WordDatabase createDatabase(Context context);

        /**
         * Receives an item the fragment does not draw itself: the current item after a category
         * change, or a move target whose item_type differs from the current item's.
         */
        void onItemSelected(CategoryItem item);

        String getTitle();

        /**
         * Receives the tapped share button together with the fragment's root view.
         */
        void onShareClick(View button, View rootView);

        /**
         * Receives the example sentence with its pronunciation part and HTML markup removed.
         */
        void onExampleSoundClick(View button, String example);

        /**
         * isUsa is true when the word container is tapped and false for automatic playback and for
         * talk items.
         */
        void onSoundClick(View button, boolean isUsa, String word);

        /**
         * Called with true from the search button and with false from onStop and onDestroy.
         */
        void onMenuToggle(boolean isHorizontal);

        /**
         * Activity opened by openListActivity when the user accepts the new-interface guide.
         */
        Class getMainClass();
    }

    /**
     * Used by newInstance. Must run before initView, whose title setup and loaders depend on the
     * listener.
     */
    public void setListener(Listener listener) {

        this.listener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initFields();

    }

    private void initFields() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the container adds the view itself. The view is kept in
        // rootView for all later lookups.
        rootView = inflater.inflate(R.layout.fragment_word_common_content, container, false);

        return rootView;

    }

    private WLLayoutMainActionBar getActionBar() {

        // Looks up and binds the action bar only on the first call; later calls return the same
        // object, so bind runs once.
        if (actionBar == null) {

            actionBar = (WLLayoutMainActionBar)rootView.findViewById(R.id.wl_actionbar);
            actionBar.bind(getContext(), 1);

        }

        return actionBar;

    }

    private Views getViews() {

        // The Views constructor binds several custom layouts, so creating it only once keeps them
        // from being bound again.
        if (views == null) {

            views = new Views(rootView);

        }

        return views;

        }

    @Override
    public void initView() {

        super.initView();

        // The status bar colour follows the current theme before anything else is drawn.
        StatusBarUtils.setColor(getActivity(), ThemeManager.getStatusBarColor());

       // 뷰객체를 모두 가져온다.
        getViews();
        // getViews and getActionBar must run before the bind methods below, which use the views
        // and actionBar fields directly and would hit null otherwise.
        getActionBar();

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (isRandomOrder()) {

        }

        // Action 담당 리스너 부착
        bindClickListeners();
        bindPlayerListeners();
        bindSlideListeners();

        // The ready item is a placeholder. selectItem recognises it by its category title and
        // returns at once, so no view changes and currentItem stays unset until a loader or list
        // delivers a real item.
        CategoryItem item = createReadyItem();
        selectItem(item);

        // 글자크기 등 모든 설정을 적용한다.
        applyFontSizes();

        // These are the starting scroll and answer state; selectItem resets both again for each
        // item.
        views.scrollView.scrollTo(0, 0);

        setAnswerVisible(false);

        if (listener != null) {

            // The board-mode guide label shows the host's title.
            views.guideWordBoardMode.setText(listener.getTitle());

        }

        // Offered last, so the screen is fully set up behind the dialog.
        showGuideDialog();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    private void showGuideDialog() {

        try {

            // The prompt appears only while the stored guide state is 0. Accepting opens the list
            // screen and finishes this activity without changing the state; declining stores 1, so
            // the prompt is not shown again. Any exception while building the dialog is printed
            // and ignored.
            int guideCount = SettingsHelper.getNewUiGuideState(getActivity());
            if (guideCount == 0) {

                final NGDialogTextView dialog = new NGDialogTextView();
                dialog.setShowsDialog(false);
                dialog.listener = new NGDialogTextView.Listener() {

                    @Override
                    public void onResult(boolean useNewUI) {

                        if (useNewUI) {

                            openListActivity();

                        }
                        else {

                            SettingsHelper.setNewUiGuideState(getActivity(), 1);

                        }

                    }

                    @Override
                    public boolean isDismissable() {

                        // The dialog cannot be dismissed except through its two actions.
                        return false;

                    }

                    @Override
                    public void onBind(LinearLayout linearLayout, TextView title, ImageView close, TextView content, TextView action1, TextView action2) {

                        // Hides the title and styles the content and both action buttons with the
                        // light colours, whatever the current theme.
                        dialog.titleView.setVisibility(View.GONE);
                        content.setText(R.string.text_dialog_guide_newui_content);

                        dialog.backgroundView.setBackgroundColor(getResources().getColor(R.color.cell_background_color_light));

                        action1.setText(R.string.text_dialog_guide_newui_skip);
                        action2.setText(R.string.text_dialog_guide_newui_show);

                        action1.setBackgroundResource(R.drawable.selector_button_dialog_action_left_light);
                        action2.setBackgroundResource(R.drawable.selector_button_dialog_action_right_light);

                    }

                };
                dialog.show(getFragmentManager(), "dialog_guide_new_ui_confirm");

            }

        } catch (Exception exception) {

            exception.printStackTrace();

        }

    }

    public void openListActivity() {

        // Opens the host's main class on the primary-level list and finishes this activity, so
        // back does not return here; this needs a non-null listener.
        Intent intent = new Intent(getActivity(), listener.getMainClass());
        intent.putExtra("type_list", ListTypeDispatcher.LEVEL_PRIMARY);
        startActivity(intent);
        getActivity().finish();

    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// 액션바 세부 액션
/////////////////////////////////////////////////////////////////////////////////////////////////

    void bindClickListeners() {

        // The search button asks the host to show its menu in the horizontal state.
        actionBar.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {

                    listener.onMenuToggle(true);

                }

            }

        });

        // 설정 Setting
        actionBar.settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Settings open through the activity with request code 10.
                Intent intent = new Intent(getActivity(), getTargetActivity());
                getActivity().startActivityForResult(intent, 10);

            }

        });

        actionBar.categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategoryDialog(v);
            }
        });

        actionBar.wordlistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showListDialog(view);

            }

        });

        actionBar.listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showVocabDialog(v);

            }


        });

        actionBar.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {

                    listener.onShareClick(v, rootView);

                }

            }

        });

        // 이미지 닫기
        views.mainImageClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing the image stores video=false, which stops selectItem from opening images
                // automatically for categories at positions 50 to 99. commit writes synchronously.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("video", false).commit();
                views.mainImageClose.setVisibility(View.GONE);
                views.mainImageOpen.setVisibility(View.VISIBLE);
                views.mainImage.setVisibility(View.GONE);

            }

        });

        // 이미지 열기
        views.mainImageOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening loads the current item's main_image and stores video=true, so later
                // items in positions 50 to 99 open it automatically. It also hides the tutorial
                // hand.
                loadImage(currentItem.item.main_image);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("video", true).commit();
                views.guideHand.setVisibility(View.GONE);
                views.mainImageOpen.setVisibility(View.GONE);
                views.mainImageClose.setVisibility(View.VISIBLE);
                views.mainImageLayout.setVisibility(View.VISIBLE);
                views.mainImage.setVisibility(View.VISIBLE);

            }

        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 단어목록
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 목록 (버튼) 클릭시 팝업 다이얼로그 제어
    void showVocabDialog(View view) {

        // Selections 0 to 4 map to the five ListTypeDispatcher list types, and the choice is
        // posted on the EventBus; any other selection posts nothing. The dialog goes on the
        // activity's framework fragment manager.
        VocabListDialog dialog = new VocabListDialog();
        dialog.listener = new VocabListDialog.Listener() {

            @Override
            public void onSelected(int selection) {

                if (selection == 0) {

                    EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.FIRST));

                } else if (selection == 1) {

                    EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.SECOND));

                } else if (selection == 2) {

                    EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.THIRD));

                } else if (selection == 3) {

                    EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.FOURTH));

                } else if (selection == 4) {

                    EventBus.getInstance().post(new ListTypeEvent(ListTypeDispatcher.FIFTH));

                }

            }

        };

        dialog.show(getActivity().getFragmentManager(), "dialog_vacablist");

    }

    private void applyAnswer(boolean opened) {

        // Shows or hides the answer area, then fills it by item type. Collapsing redraws only word
        // items. Opening fills TOEIC content, hands talk items to onItemReady (empty in this
        // class), or expands word content, then scrolls the opened container into view after 300
        // ms.
        setAnswerVisible(opened);

        Item item = getItem();

        if (!opened) {

            switch (item.itemType()) {

                case TOEIC:
                case TALK:
                    break;
                default:

                    showWordContent(item, false);
                    break;

            }

        } else {

            switch (item.itemType()) {

                case TOEIC:
                    showToeicContent(item);
                    break;
                case TALK:

                    onItemReady(item);
                    views.scrollView.scrollToViewDelayed(views.talkItemContainer, 300L);

                    break;
                default:
                    showWordContent(item, true);
                    views.scrollView.scrollToViewDelayed(views.wordItemContainer, 300L);

                    break;
            }

        }

    }


/////////////////////////////////////////////////////////////////////////////////////////////////
// 플레이어 세부 액션
/////////////////////////////////////////////////////////////////////////////////////////////////

    void bindPlayerListeners() {

        // 자세히 / 접기
        views.moreDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The opened state is stored, so the choice carries over: showWordItem reads it
                // for every later non-beginner item.
                boolean opened = !SettingsHelper.isShowAllExplanation(getActivity());
                SettingsHelper.setShowAllExplanation(getActivity(), opened);
                applyAnswer(opened);

            }

        });

        // 북마크
        views.bookmarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleBookmark(v);

            }

        });

        // A click listener makes the sheet consume taps, so they do not reach the views beneath
        // it.
        views.bottomSheetLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }

        });

    }

    private void showSearchDialog() {

        // The search guide appears only until setSearchGuideShown is stored, which happens when
        // the user confirms. Confirming also clicks the settings button, which opens settings. The
        // callback sits in a static field of SearchDialogFragment.
        boolean isShowAlertDialog = !SettingsHelper.isSearchGuideShown(getActivity());
        if (isShowAlertDialog) {

            SearchDialogFragment.callback = new SearchDialogFragment.SearchCallback() {

                @Override
                public void onConfirm() {

                    actionBar.settingButton.performClick();
                    SettingsHelper.setSearchGuideShown(getActivity());

                }

            };
            SearchDialogFragment.create().showDialog(getFragmentManager());

        }

    }

    void onExampleSound(View view, boolean isUsa) {

        // Every word playback first offers the one-time search guide, then passes the current
        // item's word to the host. The cast requires currentItem to hold word content.
        showSearchDialog();

        if (listener != null) {

            listener.onSoundClick(view, isUsa, ((WordContent)currentItem.item.getContent()).word);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Logger.log("onRequestPermissionsResult requestCode===>" + requestCode);

        // Only request code 100 is handled here: a grant shares the screen and a denial is just
        // logged. Other codes go to the base class.
        switch (requestCode) {

            case 100:

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.log("onRequestPermissionsResult 1requestCode===>" + requestCode);

                    onPermissionGranted();

                } else {
                    Logger.log("onRequestPermissionsResult 2requestCode===>" + requestCode);

                }

                return;

            default: {

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }

        }

    }

    public void onPermissionGranted() {

        // getRootView returns the top of the window hierarchy, so the whole screen is shared, not
        // just the content container. Pending auto-speech is cleared before the share.
        View contentContainer = rootView.findViewById(R.id.wd_content_container);
        View view = contentContainer.getRootView();

        autoSoundPending = false;
        ShareHelper.share(getActivity(), view, currentItem);

    }

    void toggleBookmark(View view) {

        // Animates the button, then lets ThemeManager add or remove the current item. Only ADDED
        // and DELETED change the icon and show a toast, while every result reloads the favourite
        // list so favourite counts stay current.
        FontUtils.animateButton(getActivity(), views.bookmarkButton);
        ThemeManager.toggleBookmark(getActivity(), getItem(), new ThemeManager.BookmarkCallback() {

            @Override
            public void onResult(boolean isItemSelected, ThemeManager.BookmarkResult bookmarkResult) {

                if (bookmarkResult == ThemeManager.BookmarkResult.ADDED) {

                    views.bookmarkIcon.setSelected(true);
                    ToastUtil.show(getActivity(), R.string.bookmark_saved);

                } else if (bookmarkResult == ThemeManager.BookmarkResult.DELETED) {

                    ToastUtil.show(getActivity(), R.string.bookmark_delete);
                    views.bookmarkIcon.setSelected(false);

                }

                loadFavoriteList();

            }

        });

    }

    void showCategoryDialog(View v) {

        // Both lists are reloaded into the learn manager before the dialog opens and again after a
        // choice, keeping the counts that updateCategoryTitle reads current.
        loadFavoriteList();
        loadWrongAnswerList();

        CategoryDialog dialog = new CategoryDialog();

        dialog.listener = new CategoryDialog.Listener() {

            @Override
            public void onCategoriesSelected(int selectedAction, Set<Category> selectedSet) {

                // Action 0 or a null set means nothing was chosen, so the selection is left as it
                // is.
                if (selectedAction == 0)
                    return;

                if (selectedSet == null)
                    return;

                // Set equality decides whether anything changed; an identical selection only
                // reloads the two lists.
                boolean isCategoryChanged = !getLearnManager().getSelectedCategories().equals(selectedSet);

                loadFavoriteList();
                loadWrongAnswerList();

                if (isCategoryChanged) {

                    Set<Category> categories = selectedSet;

                    // The new selection is saved, then the database's current item goes to the
                    // host through onItemSelected rather than through selectItem.
                    getLearnManager().setSelectedCategories(categories);
                    getLearnManager().saveState();

                    CategoryItem item = getLearnManager().getCurrentItem();
                    listener.onItemSelected(item);

                }

            }

            @Override
            public void onFilterSelected(int selectedAction) {

                // Position -1 marks "no position yet", so the moveToNextItem call below starts the
                // new filter at index 0 in sequential order. RecordLoader.reset runs for record
                // types 4, 1, 2 and 3 before that first load.
                PreferenceUtils.setPosition(getActivity(), -1L);
                PreferenceUtils.setCategoryType(getActivity(), selectedAction);

                RecordLoader.reset(4);
                RecordLoader.reset(1);
                RecordLoader.reset(2);
                RecordLoader.reset(3);

                // The field is set directly because finishLearning and updateCategoryTitle read
                // it; moveToNextItem rereads the stored type itself.
                categoryType = selectedAction;

                moveToNextItem();

            }

        };

        dialog.show(getActivity().getFragmentManager(), "dialog_category");


    }

    void showListDialog(View view) {

        ListDialog dialog = new ListDialog();
        dialog.listener = new ListDialog.Listener() {

            @Override
            public void onItemSelected(int level1, int level2, int level3) {

                // The primary level takes its item from getPrimaryItemAt, other levels from
                // getItemAt; only the chosen one becomes current.
                CategoryItem item = getLearnManager().getItemAt(level2, level3);
                CategoryItem selected = level2 == WordDatabase.PRIMARY_LEVEL ? getLearnManager().getPrimaryItemAt(level2, level3) : item;

                getLearnManager().setCurrentItem(selected);

                // The new current item is shown through currentLoader. saveState also runs directly
                // below.
                currentLoader.subscribe();

                dialog.dismissAllowingStateLoss();

                getLearnManager().saveState();

            }

            @Override
            public void onPositionSelected(int level1, int level2) {

                dialog.dismissAllowingStateLoss();

                // Stores level2 - 1 because moveToNextItem advances by one in sequential order.
                // Choosing 5 stores 4 and shows index 5; choosing 0 stores -1, which
                // moveToNextItem treats as the start and turns into 0. In random order the stored
                // value is replaced by a random index.
                PreferenceUtils.setPosition(getActivity(), level2 - 1);

                moveToNextItem();

            }

        };
        dialog.show(getActivity().getFragmentManager(), "dialog_list");

    }

    private void showToeicContent(Item item) {
        try {

            // A non-TOEIC item makes this cast fail, which is logged by message instead of thrown.
            final ToeicContent toeicContent = (ToeicContent)item.getContent();

        } catch (Exception exception) {

            Logger.log(exception.getLocalizedMessage());

        }
    }

    private void showWordContent(Item item, boolean isOpen) {

        // The open branch fills the grammar, concise and example areas and shows the report
        // button. The closed branch shows only the short grammar and hides the examples and report
        // button. Any exception, such as an item without word content, is printed and leaves the
        // views partly updated.
        if (isOpen == true) {

            try {

                final WordContent content = (WordContent)item.getContent();

                if (content.grammer != null && !content.grammer.contentEquals("")) {

                    // Non-empty grammar is replaced by grammer_string(5) and written back into the
                    // content object, so the change stays on the item after this call.
                    content.grammer = content.grammer_string(5);

                }

                views.grammerContainer.setVisibility(TextUtils.isEmpty(content.grammer) ? View.GONE : View.VISIBLE);
                views.grammerText.setText(content.grammer);

                views.conciseContainer.setVisibility(View.VISIBLE);

                // An empty examples result hides the example container; otherwise drawExamples
                // lays the text out line by line.
                String example = content.examples(WordContent.MAX_EXAMPLE, false);

                views.exampleContainer.setVisibility(TextUtils.isEmpty(example) ?  View.GONE : View.VISIBLE);
                drawExamples(example);
                views.reportErrorButton.setVisibility(View.VISIBLE);

            } catch (Exception exception) {

                exception.printStackTrace();

            }

        } else {

            try {

                final WordContent content = (WordContent)item.getContent();

                views.grammerText.setText(content.conciseGrammer());

                views.exampleContainer.setVisibility(View.GONE);
                views.reportErrorButton.setVisibility(View.GONE);

            } catch (Exception exception) {

                exception.printStackTrace();

            }

        }

    }
    private void drawExamples(String examples) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        LinearLayout exampleTextContainer = (LinearLayout)getActivity().findViewById(R.id.wd_example_text_container);

        // Old rows are removed first, so redrawing the same item does not stack its examples
        // twice.
        exampleTextContainer.removeAllViewsInLayout();

        exampleTextContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout examplePhraseContainer = new LinearLayout(getActivity());

        Logger.log("DRAW EXAMPLE ==> " + "'" + examples + "'");
        // Whitespace-only input adds nothing and leaves the container empty.
        if (examples.trim().length() > 0) {

            for (int i = 0; i < examples.split("\n").length; i++) {

                // 짝수 줄: 예문
                if (i % 2 == 0) {

                    // The play button sends the host the sentence with its pronunciation part
                    // removed and HTML markup stripped.
                    String example = ThemeManager.withoutPronunciation(examples.split("\n")[i]);
                    final String exampleTrimmed = Html.fromHtml(example).toString();

                    RelativeLayout buttonContainer = new RelativeLayout(getActivity());

                    // 발음버튼 PLAY BUTTON
                    ImageView examplePlayButton = new ImageView(getActivity());
                    // The button container matches the row height, so its whole height takes taps,
                    // not just the icon.
                    RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    playParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    examplePlayButton.setLayoutParams(playParams);
                    // 40 px of right padding keeps the play icon clear of the text beside it.
                    examplePlayButton.setPadding(0, 0, 40, 0);

                    buttonContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (listener != null) {

                                listener.onExampleSoundClick(v, exampleTrimmed);

                            }

                        }

                    });

                    buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    buttonContainer.addView(examplePlayButton);
                    examplePhraseContainer.addView(buttonContainer);

                    LinearLayout phraseContainer = new LinearLayout(getActivity());

                    phraseContainer.setOrientation(LinearLayout.VERTICAL);
                    phraseContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView phrase1 = new TextView(getActivity());
                    phrase1.setVisibility(View.VISIBLE);
                    phrase1.setTextColor(Color.parseColor("#808080"));

                    FontUtils.applyFontSize(getActivity(), phrase1, preferences, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);

                    // sentence keeps the raw line, including parentheses and markup, and is passed to
                    // bindExample.
                    String sentence = examples.split("\n")[i];
                    phraseContainer.addView(phrase1);

                    TextView phrase2;

                    try {

                        // The odd line after this example, or null when this example is the last
                        // line.
                        String voice = i + 1 < examples.split("\n").length ? examples.split("\n")[i + 1] : null;
                        if (voice != null) {

                            phrase2 = new TextView(getActivity());
                            FontUtils.applyFontSize(getActivity(), phrase2, preferences, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
                            phrase2.setVisibility(View.VISIBLE);
                            phrase2.setTextColor(Color.parseColor("#808080"));
                            phrase2.setText(Html.fromHtml(examples.split("\n")[i + 1]));

                            phraseContainer.addView(phrase2);

                        } else {

                            // With no companion line, a single-space text view keeps the row's
                            // two-line shape.
                            phrase2 = new TextView(getActivity());
                            phrase2.setVisibility(View.VISIBLE);
                            phrase2.setText(" ");
                            FontUtils.applyFontSize(getActivity(), phrase2, preferences, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);

                            phraseContainer.addView(phrase2);

                        }

                        // Hands the raw line, the play button, both text views and the item key to
                        // ThemeManager.bindExample. If that call or the steps above throw, one
                        // blank text view is appended to the column instead.
                        ThemeManager.bindExample(getActivity(), examplePlayButton, phrase1, sentence, currentItem.item.key, phrase2);

                    } catch (Exception exception) {

                        TextView textView = new TextView(getActivity());
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(" ");
                        FontUtils.applyFontSize(getActivity(), textView, preferences, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
                        phraseContainer.addView(textView);

                    }

                    examplePhraseContainer.addView(phraseContainer);

                }

                // After each odd line, the finished row is added with a divider and a new row
                // container is started.
                if (i % 2 == 1) {

                    exampleTextContainer.addView(examplePhraseContainer);

                    // Phrase 경계선
                    LinearLayout divider = new LinearLayout(getActivity());
                    divider.setMinimumHeight(50);
                    exampleTextContainer.addView(divider);
                    examplePhraseContainer = new LinearLayout(getActivity());

                }

            }
            // Adds the row still being built. After an odd number of lines it holds the last
            // example; after an even number it is empty.
            exampleTextContainer.addView(examplePhraseContainer);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result code -5 carries a CategoryItem under "result", which becomes the database's
        // current item; the screen is not redrawn here. Any other code reapplies display settings
        // (fonts, action bar state, timer and theme).
        if (resultCode == -5) {

            CategoryItem categoryItem = new CategoryItem();
            categoryItem = (CategoryItem)data.getSerializableExtra("result");
            getLearnManager().setCurrentItem(categoryItem);

        } else {

            if (isRandomOrder()) {

            }

            applyFontSizes();

        }

    }

    void showMessageDialog(int titleResId, int messageResId) {

        // A single OK button is enough: AlertDialog buttons dismiss the dialog on their own, so
        // the handler is empty.
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.main_category_icon_nor).setTitle(titleResId).setMessage(messageResId).setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();

    }

    void showInfoDialog(int titleResId) {

        // A title-only notice whose icon follows the dark or light theme.
        if (ThemeManager.isDarkTheme(getActivity())) {

            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.main_category_icon_nor_bk).setTitle(titleResId).setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).create().show();

        } else {

            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.main_category_icon_nor).setTitle(titleResId).setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).create().show();

        }

    }

    public String todayDate() {
        // Formats today in the default time zone as yyyy-MM-dd. It keys DailyRecord counts and is
        // compared with the stored share_date.
        SimpleDateFormat formatNow = new SimpleDateFormat("yyyy-MM-dd");
        Date timeNow = new Date();
        final String now = formatNow.format(timeNow);
        return now;
    }

    // IO 스케줄러에서 아이템을 불러온 뒤 상태를 저장하고 화면에 반영한다.
    Observable<CategoryItem> createLoader(Observable.OnSubscribe<CategoryItem> call, Action1<Throwable> handler) {

        // bindFragment ties delivery to this fragment and the main thread, while subscribeOn moves
        // the lambda to the IO scheduler; the database read runs off the main thread, then
        // saveState and selectItem receive each emitted item. The handler sees any error first,
        // then onErrorResumeNext ends the stream quietly. This matters because callers subscribe
        // without an error action, which would otherwise throw. Each subscribe repeats the whole
        // chain.
        Observable<CategoryItem> itemObservable = AppObservable.bindFragment(this, Observable.create(call))
                .subscribeOn(Schedulers.io())
                .doOnNext(item -> getLearnManager().saveState())
                .doOnNext(this::selectItem)
                .doOnError(handler)
                .onErrorResumeNext(Observable.empty());

        return itemObservable;

    }

    private void reportError() {

        // Hands the current item to ThemeManager.reportError; the activity is passed as both the
        // first and the second argument.
        ThemeManager.reportError(getActivity(), getActivity(), currentItem);

    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 좌우/아래위 스와이프 및 아이템 이동
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    void bindSlideListeners() {

        // 스와이프 단어
        views.wordNavigator.setUp(getActivity(), 1, new WLLayoutSlideMain.SlideMainListener() {


            // Both slide layouts get the same handling: the word navigator (set up with 1) and the
            // board buttons (set up with 2). Previous and next move through items, unlocking ends
            // the session, and sliding shows or hides the slide-off bubble.
            @Override
            public void onPrevClick() {

                moveToPreviousItem();

            }

            @Override
            public void onUnlocked() {

                // Unlocking the slider ends the session through finishLearning, which closes the
                // activity.
                finishLearning();

            }

            @Override
            public void onNextClick() {

                moveToNextItem();

            }

            @Override
            public void onSliding(boolean isShow) {

                if (isShow) {

                    views.bubbleSlideOff.setVisibility(View.VISIBLE);

                } else {

                    views.bubbleSlideOff.setVisibility(View.GONE);

                }

            }

        });

        // 스와이프 - 모드판
        views.boardNavigatorButtons.setUp(getActivity(), 2, new WLLayoutSlideMain.SlideMainListener() {

            // The board buttons repeat the word navigator's handling, so both controls behave the
            // same in board mode.
            @Override
            public void onPrevClick() {

                moveToPreviousItem();

            }


            @Override
            public void onUnlocked() {

                finishLearning();

            }

            @Override
            public void onNextClick() {

                moveToNextItem();

            }

            @Override
            public void onSliding(boolean isShow) {

                if (isShow) {

                    views.bubbleSlideOff.setVisibility(View.VISIBLE);

                } else {

                    views.bubbleSlideOff.setVisibility(View.GONE);

                }

            }

        });

        // The report button on word items and the notify area on talk items both report the
        // current item.
        views.reportErrorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reportError();

            }

        });

        views.talkNotifyArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reportError();

            }

        });

        bindActionBarToggle();

    }

    private void moveToNextItem() {

        // The item being left is counted in today's DailyRecord before moving.
        if (currentItem != null) {

            DailyRecord.getInstance().add(todayDate(), 1, currentItem.item.id);

        }

        // Reads the stored type, not the categoryType field, which changes only when selectItem or
        // onFilterSelected run.
        int categoryType = PreferenceUtils.getCategoryType(getActivity());

        if (categoryType == 5) {

            // Type 5 steps the database: the repeat-item index goes up by one, then the random or
            // next loader runs on the IO scheduler and shows its item when it arrives.
            int remainRepeatItemIndexFirst = SettingsHelper.getRepeatItemIndex(getActivity());
            SettingsHelper.setRepeatItemIndex(getActivity(), remainRepeatItemIndexFirst + 1);

            boolean isRandom = isRandomOrder();
            if (isRandom) {

                randomLoader.subscribe();

            } else {

                nextLoader.subscribe();

            }

            // These two assignments run right after subscribing, before the loader's item is
            // drawn, so lastItem still holds the item being left.
            autoSoundPending = true;

            lastItem = currentItem;

        } else {

            // Other types walk a JSON list of item ids from RecordLoader, keeping the current
            // index in the stored position.
            final int filterType = PreferenceUtils.toRecordType(categoryType);
            RecordLoader.Callback callback = new RecordLoader.Callback() {

                public void onLoaded(JSONArray listJson) {

                    long confirmedPosition = 0L;

                    // An empty list keeps the current item and tells the user to choose another
                    // category.
                    if (listJson.length() == 0) {

                        showMessageDialog(R.string.common_text_no_items_in_table, R.string.dialog_content_info_no_item_in_category_learnlevel_please_select_other_category);

                    } else {

                        // A stored -1 is kept as is, so the step below lands on 0. A saved
                        // position past the end is clamped to the last index; any other negative
                        // value leaves confirmedPosition at 0. With 10 entries: -1 gives 0, 4
                        // gives 5, and 15 clamps to 9, stays there and shows the last-item
                        // message.
                        long nextPosition = PreferenceUtils.getPosition(getActivity());
                        boolean first = (nextPosition == -1);

                        // 저장된 위치가 없으면 -1 부터 시작한다.
                        if (!first) {

                            if (nextPosition >= listJson.length()) {

                                nextPosition = listJson.length() - 1;

                            }

                            if (nextPosition >= 0) {

                                confirmedPosition = nextPosition;

                            }

                        } else {

                            confirmedPosition = nextPosition;

                        }

                        if (!isRandomOrder()) {

                            if (confirmedPosition < listJson.length() - 1) {

                                confirmedPosition++;

                            } else {

                                showMessageDialog(R.string.dialog_title_info_last, R.string.dialog_content_info_last);

                            }

                        } else {

                            // Random order ignores the saved position and uses
                            // RandomUtils.nextIndex of the list length.
                            confirmedPosition = RandomUtils.nextIndex(listJson.length());

                        }

                        JSONObject jsonObject = null;

                        try {

                            // The entry's item_id is resolved through the database, and the index
                            // reached is stored so the next move continues from here.
                            jsonObject = (JSONObject) listJson.get((int)confirmedPosition);
                            int id = jsonObject.getInt("item_id");

                            CategoryItem categoryItem = getLearnManager().getItemById(id);
                            PreferenceUtils.setPosition(getActivity(), confirmedPosition);

                            // An item of a different item_type goes to the host through
                            // onItemSelected; a matching type is drawn here. currentItem must
                            // already be set for this comparison.
                            if (currentItem.item.item_type != categoryItem.item.item_type) {

                                if (listener != null) {

                                    listener.onItemSelected(categoryItem);

                                }

                            } else {

                                selectItem(categoryItem);

                            }

                        } catch (JSONException exception) {

                            // A malformed entry is printed and the current item stays on screen.
                            exception.printStackTrace();

                        }

                    }

                }

            };

            // Selection happens inside the callback, whenever RecordLoader delivers the list.
            RecordLoader.load(getActivity(), filterType, callback);

        }

    }

    private void finishLearning() {

        // Records the item and moves the stored progress one step, then closes the activity with
        // result -999.
        if (currentItem != null) {

            DailyRecord.getInstance().add(todayDate(), 1, currentItem.item.id);

        }

        // Uses the categoryType field that selectItem last set. Type 5 asks the next loadNextWord
        // to take repeat items first and raises the repeat index. Other types advance the stored
        // list position by one (3 becomes 4), so onStart resumes at the following item.
        if (categoryType == 5) {

            SettingsHelper.setShowRepeatItemsFirst(getActivity(), true);

            int remainRepeatItemIndex = SettingsHelper.getRepeatItemIndex(getActivity());
            SettingsHelper.setRepeatItemIndex(getActivity(), remainRepeatItemIndex + 1);

            lastItem = currentItem;

        } else {

            long nextPosition = PreferenceUtils.getPosition(getActivity());
            nextPosition++;

            long confirmedPosition = nextPosition;
            PreferenceUtils.setPosition(getActivity(), confirmedPosition);

        }

        ThemeManager.cachedItem = null;
        getActivity().setResult(-999);

        getActivity().finish();

    }

    private void moveToPreviousItem() {

        // Mirror of moveToNextItem. The item is recorded; type 5 steps back through previousLoader
        // or randomLoader with auto-speech pending, and other types move the stored list position
        // down by one.
        if (currentItem != null) {

            DailyRecord.getInstance().add(todayDate(), 1, currentItem.item.id);

        }

        int categoryType = PreferenceUtils.getCategoryType(getActivity());

        if (categoryType == 5) {

            // Unlike the forward path, this changes neither the repeat-item index nor lastItem.
            autoSoundPending = true;

            boolean random = isRandomOrder();
            if (random) {

                randomLoader.subscribe();

            } else {

                previousLoader.subscribe();

            }

        } else {

            int filterType = PreferenceUtils.toRecordType(categoryType);
            RecordLoader.Callback callback = new RecordLoader.Callback() {

                public void onLoaded(JSONArray listJson) {

                    if (listJson.length() != 0) {

                        // The position is clamped into the list before stepping. With 10 entries:
                        // 15 becomes 9 then steps to 8, 6 steps to 5, and -1 becomes 0 and stays 0
                        // with the first-item notice.
                        long previousPosition = PreferenceUtils.getPosition(getActivity());

                        if (previousPosition < listJson.length()) {

                            if (previousPosition < 0) {

                                previousPosition = 0;

                            }

                        } else {

                            previousPosition = listJson.length() - 1;

                        }

                        if (!isRandomOrder()) {

                            if (previousPosition > 0) {

                                previousPosition--;

                            } else {

                                showInfoDialog(R.string.dialog_title_info_first);

                            }

                        } else {

                            // Random order ignores the saved position and uses
                            // RandomUtils.nextIndex of the list length.
                            previousPosition = RandomUtils.nextIndex(listJson.length());

                        }

                        long confirmedPosition = previousPosition;
                        JSONObject jsonObject = null;

                        try {

                            jsonObject = (JSONObject) listJson.get((int)confirmedPosition);
                            int id = jsonObject.getInt("item_id");
                            CategoryItem categoryItem = getLearnManager().getItemById(id);
                            PreferenceUtils.setPosition(getActivity(), confirmedPosition);

                            // A different item_type goes to the host; a matching one is drawn
                            // here, which again needs currentItem set.
                            if (currentItem.item.item_type != categoryItem.item.item_type) {

                                if (listener != null) {

                                    listener.onItemSelected(categoryItem);

                                }

                            } else {

                                selectItem(categoryItem);

                            }

                        } catch (JSONException exception) {

                            // A malformed entry is printed and the current item stays on screen.
                            exception.printStackTrace();

                        }

                    } else {

                        showMessageDialog(R.string.common_text_no_items_in_table, R.string.dialog_content_info_no_item_in_category_learnlevel_please_select_other_category);

                    }

                }

            };

            RecordLoader.load(getActivity(), filterType, callback);

        }

    }

    private void bindActionBarToggle() {

        // Flips the stored action bar flag (default shown) and commits it synchronously, so
        // applyFontSizes, which reads the same key, sees the new value.
        views.actionBarToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final boolean toBeShown = !prefs.getBoolean("setting_is_show_actionbar", true);
                prefs.edit().putBoolean("setting_is_show_actionbar", toBeShown).commit();

                setActionBarShown(toBeShown);

            }

        });

    }

    public Item getItem() {

        // Requires a selected item; currentItem is null until the first real selectItem call.
        return currentItem.item;

    }

    CategoryItem createReadyItem() {

        // Builds the placeholder shown before real content: blank word fields, the ready concise
        // text and the ready category title. selectItem uses that title to recognise and skip it,
        // so any category carrying the same title would be skipped too. The 777 values are set
        // only on this placeholder.
        CategoryItem readyItem = new CategoryItem();
        readyItem.position_in_category = 777;

        Category category = new Category();

        category.title = getString(R.string.ready_category_item_title);
        category.item_count = 777;

        Item item = new Item();
        WordContent wordContent = new WordContent();
        wordContent.display = "";
        wordContent.word = "";
        wordContent.concise = getString(R.string.ready_category_item_concise);
        wordContent.content = "";
        wordContent.grammer = "";

        item.setContent(wordContent);

        readyItem.category = category;
        readyItem.item = item;

        return readyItem;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes both stored lists, then restores the item for the stored category type. Type 5
        // asks the database through loadNextWord, type 4 reads the learned list synchronously, and
        // other types ask RecordLoader and select in its callback.
        loadFavoriteList();
        loadWrongAnswerList();

        int categoryType = PreferenceUtils.getCategoryType(getActivity());

        if (categoryType == 5) {

            loadNextWord();

        } else if (categoryType == 4) {

            JSONArray listJson = ThemeManager.getLearnedItems(getActivity());

            // An empty learned list falls back to the database path.
            if (listJson.length() == 0) {

                loadNextWord();
                return;

            }

            // The saved position is clamped into the list (-1 becomes 0; 12 with 10 entries
            // becomes 9) and written back, so later moves start from the item shown.
            long nextPosition = PreferenceUtils.getPosition(getActivity());

            if (nextPosition < 0) {

                nextPosition = 0;

            }

            if (nextPosition >= listJson.length()) {

                nextPosition = listJson.length() - 1;

            }

            long currentItemPosition = nextPosition;
            JSONObject jsonObject = null;

            try {

                jsonObject = (JSONObject) listJson.get((int)currentItemPosition);

                int id = jsonObject.getInt("item_id");
                CategoryItem categoryItem = getLearnManager().getItemById(id);

                PreferenceUtils.setPosition(getActivity(), currentItemPosition);

                selectItem(categoryItem);

            } catch (JSONException exception) {

                exception.printStackTrace();

            }

        } else {

            int filterType = PreferenceUtils.toRecordType(categoryType);
            RecordLoader.Callback callback = new RecordLoader.Callback() {

                public void onLoaded(JSONArray listJson) {

                    // An empty filtered list resets the learned state through
                    // ThemeManager.resetLearned and falls back to the database.
                    if (listJson.length() == 0) {

                        ThemeManager.resetLearned(getActivity());
                        loadNextWord();

                    } else {

                        // Same clamping as the learned list, with no step, so the saved item
                        // itself is shown again.
                        long nextPosition = PreferenceUtils.getPosition(getActivity());

                        if (nextPosition < 0) {

                            nextPosition = 0;

                        }

                        if (nextPosition >= listJson.length()) {

                            nextPosition = listJson.length() - 1;

                        }

                        long currentItemPosition = nextPosition;
                        JSONObject jsonObject = null;

                        try {

                            jsonObject = (JSONObject) listJson.get((int)currentItemPosition);
                            int id = jsonObject.getInt("item_id");
                            CategoryItem categoryItem = getLearnManager().getItemById(id);

                            PreferenceUtils.setPosition(getActivity(), currentItemPosition);
                            selectItem(categoryItem);

                        } catch (JSONException exception) {

                            exception.printStackTrace();

                        }

                    }

                }

            };

            RecordLoader.load(getActivity(), filterType, callback);

        }

    }

    /**
     * The repeat-first flag, which finishLearning sets in type 5, is used once and then cleared.
     * In sequential order, nextLoader runs only when the database reports repeat items;
     * otherwise currentLoader runs. Random order always uses randomLoader.
     */
    private void loadNextWord() {

        boolean showRepeatItemsFirst = SettingsHelper.isShowRepeatItemsFirst(getActivity());
        if (showRepeatItemsFirst) {

            SettingsHelper.setShowRepeatItemsFirst(getActivity(), false);

            boolean random = isRandomOrder();

            if (random) {

                randomLoader.subscribe();

            } else {

                if (getLearnManager().hasRepeatItems()) {

                    nextLoader.subscribe();

                } else {

                    currentLoader.subscribe();

                }

            }

        } else {

            boolean random = isRandomOrder();
            if (random) {

                randomLoader.subscribe();

            } else {

                currentLoader.subscribe();

            }

        }

    }

    public boolean isRandomOrder() {

        // Only the exact order mode "random" counts as random; every other stored value means
        // sequential order.
        boolean isRandom = false;
        String mode = PreferenceUtils.getOrderMode(getActivity());
        if (mode.contentEquals("random")) {

            isRandom = true;

        } else {

            isRandom = false;

        }

        return isRandom;

    }

    @Override
    public void onStop() {

        // The refresh timer stops while the fragment is stopped, and the host gets
        // onMenuToggle(false).
        super.onStop();

        cancelTimer();

        if (listener != null) {

            listener.onMenuToggle(false);

        }

    }

    @Override
    public void onResume() {

        // The timer is cancelled before starting, so one timer at most is running.
        cancelTimer();
        startTimer();

        // A search guide left showing from before is dismissed when the screen returns.
        if (SearchDialogFragment.create().isAdded()) {

            SearchDialogFragment.create().dismiss();
        }

        // Returning to the screen never triggers auto-speech for the item already shown.
        autoSoundPending = false;

        super.onResume();
        // Display settings are reapplied on every resume, so changes made in settings appear
        // without recreating the fragment.
        applyFontSizes();
        applyNtheme();

    }

    @Override
    public void onDestroy() {

        // Stops the timer and closes the database before the base class tears down;
        // getLearnManager would create a new database if it were needed later.
        cancelTimer();

        if (listener != null) {

            listener.onMenuToggle(false);

        }

        releaseLearnManager();

        super.onDestroy();

    }

    private void setActionBarShown(boolean isShown) {

        // The toggle icon is selected while the bar is hidden. The whole window hierarchy is then
        // laid out again, since the bar's visibility changes the space left for content.
        views.actionBarToggleIcon.setSelected(!isShown);
        actionBar.setActionBarVisible(isShown);

        View contentContainer = rootView.findViewById(R.id.wd_content_container);
        View view = contentContainer.getRootView();

        view.requestLayout();
        actionBar.requestLayout();

    }

    private void applyFontSizes() {

        // Reapplies every display setting, not only text sizes. It refreshes the clock once and
        // restarts the one-second timer. It then shows or hides the action bar from preferences
        // and sets six text sizes from their preference keys with resource defaults. Last, it
        // reapplies the theme and the learn level button's visibility.
        FragmentActivity activity = getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        stopMediaLoop();

        cancelTimer();
        startTimer();

        boolean isShown = preferences.getBoolean("setting_is_show_actionbar", true);
        setActionBarShown(isShown);

        FontUtils.applyFontSize(activity, views.mainWord, preferences, "setting_word_word_font_size", R.string.setting_word_word_font_size_value);
        FontUtils.applyFontSize(activity, views.voiceUsaText, preferences, "setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);
        FontUtils.applyFontSize(activity, views.conciseText, preferences, "setting_word_concise_font_size", R.string.setting_word_concise_font_size_value);
        FontUtils.applyFontSize(activity, views.talkExampleText, preferences, "setting_talk_example_font_size", R.string.setting_talk_example_font_size_value);
        FontUtils.applyFontSize(activity, views.talkExplanationText, preferences, "setting_talk_explanation_font_size", R.string.setting_talk_explanation_font_size_value);
        FontUtils.applyFontSize(activity, views.talkWordsText, preferences, "setting_talk_words_font_size", R.string.setting_talk_words_font_size_value);
        applyNtheme();
        views.learnLevelButton.applyVisibility();

        // Labels of more than one word get zero letter spacing; setLetterSpacing exists only from
        // Lollipop, hence the version check.
        if (views.moreDetailText.getText().toString().split(" ").length > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.moreDetailText.setLetterSpacing(0);
        }

        if (views.mainImageOpenText.getText().toString().split(" ").length > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            views.mainImageOpenText.setLetterSpacing(0);
        }

        // 0 dp converts to 0 px, so no extra spacing is added, and the multiplier 1 keeps normal
        // line height.
        views.conciseText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()), 1);

    }


    public void applyTheme(boolean isBlackTheme) {

        // Sets the background, container, toggle icon, text colours and guide bubble for dark or
        // light mode. applyNtheme calls this with ThemeManager.isDarkTheme before applying the
        // numbered accents.
        if (isBlackTheme) {

            views.mainBackground.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_navigation_actionbar_dark));
            views.contentContainerLayout.setBackgroundResource(R.drawable.selector_word_content_container_background_ntheme_black);
            views.actionBarToggleIcon.setImageResource(R.drawable.selector_main_actionbar_drop_black);
            views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
            views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
            views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
            views.guideHandTriangle.setImageResource(R.drawable.triangle_bk);
            views.guideHandBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_black);
            views.guideHandText1.setTextColor(Color.parseColor("#cdcdcd"));
            views.guideHandText2.setTextColor(Color.parseColor("#cdcdcd"));
            views.talkExplanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));

        } else {

            views.mainBackground.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_navigation_actionbar_light));
            views.contentContainerLayout.setBackgroundResource(R.drawable.selector_word_content_container_background_ntheme_light);
            views.actionBarToggleIcon.setImageResource(R.drawable.selector_main_actionbar_drop_light);
            views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
            views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
            views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
            views.guideHandTriangle.setImageResource(R.drawable.triangle_lit);
            views.guideHandBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_light);
            views.guideHandText1.setTextColor(Color.parseColor("#6a7584"));
            views.guideHandText2.setTextColor(Color.parseColor("#6a7584"));
            views.talkExplanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));

        }

    }

    public void applyNtheme() {

        // Themes each custom layout first, then applies the dark or light base through applyTheme,
        // then the numbered accents through ThemeManager.dispatchTheme.
        actionBar.applyTheme();
        views.wordNavigator.showGuide();
        views.boardNavigatorButtons.applyBoardStyle();
        views.exampleHeader.refreshTheme();
        views.learnLevelButton.applyTheme();
        views.bubbleSlideOff.applyTextColor();
        views.loadingLayout.applyTheme();

        applyTheme(ThemeManager.isDarkTheme(getContext()));

        // 선택된 테마 번호에 맞는 리소스를 적용한다.
        ThemeManager.dispatchTheme
                (
                        getActivity(),
                        new ThemeManager.ThemeChangeListener() {

                            @Override
                            public void onTheme1() {

                                // Each numbered callback sets the same seven things from resources
                                // numbered after the theme: the bookmark icon, the word colour,
                                // both voice icons, the talk example colour, the bottom sheet
                                // background and the talk voice icon. Adding a theme needs all
                                // seven resources.
                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme1);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_1);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);

                            }

                            @Override
                            public void onTheme2() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme2);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_2);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);

                            }

                            @Override
                            public void onTheme3() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme3);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_3);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);

                            }

                            @Override
                            public void onTheme4() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme4);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_4);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);

                            }

                            @Override
                            public void onTheme5() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme5);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_5);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);

                            }

                            @Override
                            public void onTheme6() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme6);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_6);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);

                            }

                            @Override
                            public void onTheme7() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme7);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_7);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);

                            }

                            @Override
                            public void onTheme8() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme8);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_8);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);

                            }

                            @Override
                            public void onTheme9() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme9);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_9);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);

                            }

                            @Override
                            public void onTheme10() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme10);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_10);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);

                            }

                            @Override
                            public void onTheme11() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme11);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_11);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);

                            }

                            @Override
                            public void onTheme12() {

                                views.bookmarkIcon.setImageResource(R.drawable.selector_button_bookmark_clip_theme12);
                                views.mainWord.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
                                views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);
                                views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);
                                views.talkExampleText.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
                                views.bottomSheetLayout.setBackgroundResource(R.drawable.selector_word_content_container_hide_layout_ntheme_12);
                                views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);

                            }

                        }

        );

    }

    public void loadImage(String imageUrl) {

        // Glide loads the URL asynchronously into mainImage, scaled to fit; adjustViewBounds lets
        // the image view take the picture's aspect ratio.
        Glide.with(getActivity())
                .load(imageUrl)
                .fitCenter()
                .into(views.mainImage);

        views.mainImage.setAdjustViewBounds(true);

    }

    private void updateCategoryTitle(CategoryItem newItem) {
        // Type 5 titles show the item's position within its category over the category size. The
        // position follows the database's sort (planned order or alphabetical), so position 3 of
        // 120 gives "(3/120)".
        if (categoryType == 5) {
            Category category = newItem.category;

            int position = -1;
            if (getLearnManager().getSortOrder() == WordDatabase.SortOrder.PLANNED) {
                position = newItem.position_in_category;
            } else {
                position = newItem.position_abc_in_category;
            }
            // For the favourite and wrong-answer categories, the size comes from the lists that
            // loadFavoriteList and loadWrongAnswerList filled, so those lists must be loaded
            // first.
            if (category.id == FavoriteStore.placeholderItemId) {
                category.item_count = getLearnManager().favoriteItems.length();
            }
            if (category.id == WrongAnswerStore.placeholderItemId) {
                category.item_count = getLearnManager().wrongAnswerItems.length();
            }
            String title = category.title;
            // Locale.US keeps the digits ASCII whatever the device language.
            String index = String.format(Locale.US, "(%d/%d)", position, category.item_count);

            actionBar.setCategory(title, index);

        } else if (categoryType == 4) {
            String header = getString(R.string.dialog_category_toplevel_learned_title);
            JSONArray listJson = ThemeManager.getLearnedItems(getActivity());
            // The stored position is zero-based, hence the + 1: position 0 of 8 learned items
            // reads "(1/8)".
            String index = String.format(Locale.US, "(%d/%d)", PreferenceUtils.getPosition(getActivity()) + 1, listJson.length());
            actionBar.setCategory(header, index);

        } else {
            String header = null;

            int loaderType = -1;
            // Category types 2, 3 and 1 map to record types 1, 2 and 4. Any other type sets no
            // header, and the title is left unchanged.
            if (categoryType == 2) {

                header = getString(R.string.dialog_category_toplevel_unknown_title);
                loaderType = 1;

            } else if (categoryType == 3) {

                header = getString(R.string.dialog_category_toplevel_uncertain_title);
                loaderType = 2;

            } else if (categoryType == 1) {

                header = getString(R.string.dialog_category_toplevel_unknown_uncertain_title);
                loaderType = 4;

            }

            if (loaderType != -1) {

                final String title = header;
                // The count arrives in a callback, so the title changes only once RecordLoader has
                // the list.
                RecordLoader.load(getActivity(), loaderType, new RecordLoader.Callback() {

                    public void onLoaded(JSONArray listJson) {

                        String index = String.format(Locale.US, "(%d/%d)", PreferenceUtils.getPosition(getActivity()) + 1, listJson.length());
                        actionBar.setCategory(title, index);

                    }

                });

            }

        }

    }

    public void selectItem(CategoryItem newItem) {

        // Returns before any change for the ready placeholder, recognised by its category title.
        if (newItem.category.title.equals(getString(R.string.ready_category_item_title))) {

            return;

        }

        // The new item becomes current both here and in ThemeManager.cachedItem. The category type
        // is refreshed from preferences, so the later title and finish logic use the type this
        // item was loaded under.
        currentItem = newItem;
        ThemeManager.cachedItem = newItem;
        categoryType = PreferenceUtils.getCategoryType(getActivity());

// 뱃지 게이지 수 업데이트
        int badgeCount = DailyRecord.getInstance().count(todayDate());
        // The bubble shows the count that today's DailyRecord holds.
        getViews().bubbleSlideOff.bubbleViews.textBubbleTodayCount.setText(String.valueOf(badgeCount));

        // The viewed and spoken flags are cleared for each new item.
        SettingsHelper.setItemViewed(getActivity(), false);
        SettingsHelper.setItemSpoken(getActivity(), false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When share_date differs from today, DailyRecord is cleared and share_date set to today,
        // so the daily record starts over each day.
        if (!prefs.getString("share_date", "").trim().equals(todayDate().trim())) {

            DailyRecord.getInstance().reset();
            prefs.edit().putString("share_date", todayDate()).apply();

        }

        Logger.log(newItem);

        // Favorites and wrong answers are reloaded before updateCategoryTitle, which takes the item
        // counts of categories 1 and 2 from these lists.
        loadFavoriteList();
        loadWrongAnswerList();

        updateCategoryTitle(currentItem);

        // Default visibility for every item; the branches below adjust it for the category, the
        // image and the item type.
        actionBar.listButton.setVisibility(View.VISIBLE);
        views.voiceUsaButton.setVisibility(View.VISIBLE);

        views.mainImageOpen.setVisibility(View.VISIBLE);
        views.mainImageClose.setVisibility(View.GONE);
        views.mainImageLayout.setVisibility(View.GONE);

        views.guideHand.setVisibility(View.GONE);

        Category currentItemCategory = newItem.category;
        // Beginner categories hide the detail button and show the tutorial hand only if the stored
        // setting allows it.
        if (currentItemCategory.is_beginner_category()) {

            views.guideHand.setVisibility(SettingsHelper.isShowGuideHand(getActivity()) == true ? View.VISIBLE : View.GONE);
            views.moreDetailButton.setVisibility(View.GONE);

        } else {

            views.moreDetailButton.setVisibility(View.VISIBLE);

        }

        // The image toggle appears only for items with a non-empty main_image.
        if (newItem.item.main_image != null && !"".equals(newItem.item.main_image)) {

            views.mainImageOpen.setVisibility(View.VISIBLE);
            views.mainImageLayout.setVisibility(View.VISIBLE);

        } else {

            views.mainImageOpen.setVisibility(View.GONE);

        }

        Item.ItemType currentItemType = newItem.item.itemType();
        // The word and talk containers are exclusive, and a TOEIC item hides both.
        views.wordItemContainer.setVisibility(currentItemType == Item.ItemType.WORD ? View.VISIBLE : View.GONE);
        views.talkItemContainer.setVisibility(currentItemType == Item.ItemType.TALK ? View.VISIBLE : View.GONE);

        // TOEIC items hide the board controls. The answer area opened here is collapsed again
        // below and reopened by showToeicItem.
        if (currentItemType == Item.ItemType.TOEIC) {

            actionBar.listButton.setVisibility(View.VISIBLE);
            views.voiceUsaButton.setVisibility(View.VISIBLE);
            setAnswerVisible(true);
            views.bottomSheetLayout.setVisibility(View.GONE);
            views.boardNavigator.setVisibility(View.GONE);
        }

        // Each item starts scrolled to the top with the answer collapsed; the per-type show
        // methods reopen it where needed.
        views.scrollView.scrollTo(0, 0);
        setAnswerVisible(false);
        views.voiceUsaButton.setVisibility(View.VISIBLE);

        // The bookmark icon and the learn level button follow the new item.
        views.bookmarkIcon.setSelected(ThemeManager.isBookmarked(getActivity(), newItem.item.id));
        views.learnLevelButton.updateSelection(currentItem);

        boolean isPlaceholderItem;
        // An item counts as a placeholder when both its category id and its item id equal
        // FavoriteStore.placeholderItemId; the bookmark button is hidden for it.
        if (newItem.category.id == FavoriteStore.placeholderItemId) {

            int id = newItem.item.id;
            FavoriteStore.getInstance();
            isPlaceholderItem = id == FavoriteStore.placeholderItemId;

        } else {

            isPlaceholderItem = false;

        }

        views.bookmarkButton.setVisibility(isPlaceholderItem ? View.GONE : View.VISIBLE);

        // Board mode, for any item except TOEIC, brings the bottom sheet, board navigator and
        // slide bubble to the front and sizes the sheet to the space below the word.
        if ("board".equals(ThemeManager.getViewMode(getActivity())) && currentItemType != Item.ItemType.TOEIC) {

            // 실행 횟수를 비동기로 1 증가시킨다.
            Async.start(() -> {
                // The launch count is raised off the main thread; the check below reads the stored
                // count without waiting for that write.
                final int launch_count = prefs.getInt("word_fragment_launch_count", 0);
                prefs.edit().putInt("word_fragment_launch_count", launch_count + 1).apply();
                return launch_count + 1;
            });

            // The board guide shows while the count is below 10, styled for the dark or light
            // theme.
            boolean showBoardGuide = prefs.getInt("word_fragment_launch_count", 0) < 10;
            views.guideWordBoard.setVisibility(showBoardGuide ? View.VISIBLE : View.GONE);

            if (showBoardGuide) {

                if (ThemeManager.isDarkTheme(getContext())) {

                    views.triangle.setImageResource(R.drawable.triangle_bk);
                    views.descriptionBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_black);

                } else {

                    views.triangle.setImageResource(R.drawable.triangle_lit);
                    views.descriptionBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_light);

                }

            }

            views.bottomSheetLayout.bringToFront();
            views.bottomSheetLayout.setVisibility(View.VISIBLE);
            views.boardNavigator.bringToFront();
            views.boardNavigator.setVisibility(View.VISIBLE);
            views.bubbleSlideOff.bringToFront();

            // The sheet stays not hideable until the posted recalculation below; the callback does
            // nothing.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((RelativeLayout) getActivity().findViewById(R.id.bottomSheetLayout));
            behavior.setHideable(false);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

            });

            // Screen size comes in pixels from the default display. The sheet height is the screen
            // height minus the bottom edge of the word container, or of the talk example
            // container. With a screen height of 1920 and a container top of 400 and height of
            // 300, a word sheet is 1220 px and a talk sheet 1204 px.
            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);

            if (newItem.item.itemType() == Item.ItemType.WORD) {

                views.bottomSheetLayout.getLayoutParams().height = point.y - (measureTop(views.wordContainer) + views.wordContainer.getHeight()) + 0;
                behavior.setPeekHeight(point.y - (measureTop(views.wordContainer) + views.wordContainer.getHeight()) + 0);

            } else if (newItem.item.itemType() == Item.ItemType.TALK) {

                views.bottomSheetLayout.getLayoutParams().height = point.y - (measureTop(views.talkExampleContainer) + views.talkExampleContainer.getHeight()) - 16;
                behavior.setPeekHeight(point.y - (measureTop(views.talkExampleContainer) + views.talkExampleContainer.getHeight()) - 16);

            }

            // The peek height is then set to 7000 until the posted block below replaces it.
            behavior.setPeekHeight(7000);

            // 레이아웃이 끝난 뒤 높이를 다시 계산한다.
            viewHelper.id(R.id.wd_word_container).getView().post(() ->
                    viewHelper.id(R.id.bottomSheetLayout).getView().post(() -> {

                        // Runs after two posts to the views' message queues, so the containers
                        // have been laid out and their tops and heights are current. Here the
                        // sheet becomes hideable, talk items subtract 10 instead of 16, and 100 px
                        // of bottom padding is added. State 4 is
                        // BottomSheetBehavior.STATE_COLLAPSED.
                        int offset = 0;
                        behavior.setHideable(true);

                        if (newItem.item.itemType() == Item.ItemType.WORD) {

                            views.bottomSheetLayout.getLayoutParams().height = point.y - (measureTop(views.wordContainer) + views.wordContainer.getHeight()) + offset;
                            behavior.setPeekHeight(point.y - (measureTop(views.wordContainer) + views.wordContainer.getHeight()) + offset);

                        } else if (newItem.item.itemType() == Item.ItemType.TALK) {

                            views.bottomSheetLayout.getLayoutParams().height = point.y - (measureTop(views.talkExampleContainer) + views.talkExampleContainer.getHeight()) - 10;
                            behavior.setPeekHeight(point.y - (measureTop(views.talkExampleContainer) + views.talkExampleContainer.getHeight()) - 10);

                        }

                        views.bottomSheetLayout.setPadding(0, 0, 0, 100);
                        BottomSheetBehavior.from(views.bottomSheetLayout).setState(4);

                    }));

        } else {

            views.bottomSheetLayout.setVisibility(View.GONE);
            views.boardNavigator.setVisibility(View.GONE);

        }

        // The loading overlay is hidden once the item is drawn.
        setLoadingVisible(false);

        // Categories at positions 50 to 99 open the image at once when the video setting is on;
        // performClick runs the open handler with the click sound switched off. Their examples are
        // hidden and the report button is shown.
        if (currentItemCategory.position >= 50 && currentItemCategory.position < 100) {

            final boolean videoSetting = prefs.getBoolean("video", false);
            if (videoSetting) {

                views.mainImageOpen.setSoundEffectsEnabled(false);
                views.mainImageOpen.performClick();

            } else {

                views.mainImageOpen.setSoundEffectsEnabled(true);

            }

            views.exampleContainer.setVisibility(View.GONE);
            views.reportErrorButton.setVisibility(View.VISIBLE);

        } else {

            views.reportErrorButton.setVisibility(View.GONE);

        }

        // The answer area is collapsed once more and the detail button rechecked, before the
        // type-specific drawing sets the final state.
        setAnswerVisible(false);

        if (currentItemCategory.is_beginner_category()) {

            views.moreDetailButton.setVisibility(View.GONE);

        } else {

            views.moreDetailButton.setVisibility(View.VISIBLE);

        }

        // Only TOEIC, TALK and WORD items get content; any other type keeps the views as set
        // above.
        switch (newItem.item.itemType()) {

            case TOEIC:
                showToeicItem(newItem);
                break;
            case TALK:
                showTalkItem(newItem);
                break;
            case WORD:
                showWordItem(newItem);
                break;
            default:
                break;

        }

        views.voiceEngContainer.requestLayout();

    }

    private void setLoadingVisible(boolean isVisible) {
        views.loadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private int measureTop(View view) {
        // Sums getTop up the parent chain to the window root, giving the view's y offset in the
        // window. A view 20 px into a parent that sits 100 px below the root yields 120. The
        // values are only meaningful after layout.
        View root = view.getRootView();
        if (view.getParent() == root)
            return view.getTop();
        else
            return view.getTop() + measureTop((View) view.getParent());
    }

    /**
     * isUsa is passed on to onSoundClick.
     */
    void playTalk(View button, boolean isUsa, TalkContent content) {

        // Offers the search guide first, as word playback does, then passes the talk example text
        // to the host.
        showSearchDialog();

        String text = content.example;
        if (listener != null) {

            listener.onSoundClick(button, isUsa, text);

        }

    }

    private void setAnswerVisible(boolean isVisible) {

        // Collapsed shows the detail label, keeps its icon invisible but still taking space, and
        // unselects the button. Open hides both and selects the button. The example container and
        // the report button follow the same state.
        if (!isVisible) {

            views.moreDetailLeftIcon.setVisibility(View.INVISIBLE);
            views.moreDetailText.setVisibility(View.VISIBLE);
            views.moreDetailButton.setSelected(false);

        } else {

            views.moreDetailLeftIcon.setVisibility(View.GONE);
            views.moreDetailText.setVisibility(View.GONE);
            views.moreDetailButton.setSelected(true);

        }

        views.exampleContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        views.reportErrorButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    private void showTalkItem(CategoryItem newItem) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final TalkContent talkContent = (TalkContent)newItem.item.getContent();

        // Talk items always show the answer. The words line is hidden when empty, and the notify
        // area used for error reports is shown.
        setAnswerVisible(true);

        views.talkExampleText.setText(talkContent.example);

        views.talkExplanationText.setText(talkContent.explanation);

        views.talkWordsText.setVisibility(TextUtils.isEmpty(talkContent.words) ? View.GONE : View.VISIBLE);
        views.talkWordsText.setText(talkContent.words);

        viewHelper.id(R.id.wd_talk_notify_area).visibleOrGone(true);

        // The handler reads currentItem when tapped rather than capturing this item, so it plays
        // whatever talk item is current at that moment.
        views.talkExampleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final CategoryItem item = currentItem;
                final TalkContent talkContent = (TalkContent)item.item.getContent();

                playTalk(v, false, talkContent);

            }

        });

        // Auto-speech plays only when a type 5 move set autoSoundPending and the autosound setting
        // is on. It passes voiceUsaButton as the source.
        boolean isAutosound = prefs.getBoolean("setting_is_autosound", false);

        if (autoSoundPending && isAutosound) {

            playTalk(views.voiceUsaButton, false, talkContent);

        }


    }

    private void showToeicItem(CategoryItem newItem) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final ToeicContent toeicContent = (ToeicContent)newItem.item.getContent();

        boolean is_showExplanationForToeic = prefs.getBoolean("setting_is_show_toeic_explanation", false);
        if (is_showExplanationForToeic) {

        }

        // TOEIC items always open the answer area.
        setAnswerVisible(true);

    }

    private void showWordItem(CategoryItem newItem) {

        Logger.log(newItem);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final Item item = newItem.item;
        WordContent wc = (WordContent)item.getContent();

        // Three preferences drive this layout: concise-definition mode, English voice support and
        // autosound. Each missing key defaults to false.
        boolean is_conciseVisible = prefs.getBoolean("setting_is_show_concise_definition", false);

        boolean isEngVoiceEnabled = prefs.getBoolean("setting_is_support_eng", false);

        // The English voice counts only when it is supported and present.
        boolean hasEngVoice = isEngVoiceEnabled && !TextUtils.isEmpty(wc.voice_eng);
        boolean shouldShowVoiceUsaButton = !TextUtils.isEmpty(wc.voice_usa);
        boolean shouldShowGrammar = !TextUtils.isEmpty(wc.grammer);

        views.conciseContainer.setVisibility(View.VISIBLE);

        {

            views.mainWord.setText(wc.word);

            views.voiceUsaContainer.setVisibility(View.VISIBLE);

            if (shouldShowVoiceUsaButton) {

                // With an English voice available, the US pronunciation uses voice_usa_format,
                // otherwise voice_format. The English container itself stays hidden.
                int format = hasEngVoice ? R.string.voice_usa_format : R.string.voice_format;
                views.voiceUsaText.setText(getString(format, wc.voice_usa == null ? "" : wc.voice_usa));

            } else {

                views.voiceUsaText.setText("");

            }

            views.voiceEngContainer.setVisibility(View.GONE);

        }

        // INVISIBLE rather than GONE keeps the grammar row's space when there is no grammar.
        views.grammerContainer.setVisibility(shouldShowGrammar ? View.VISIBLE : View.INVISIBLE);
        views.grammerText.setText(wc.conciseGrammer());

        views.conciseText.setText(wc.conciseForDisplay());

        View contentContainer = rootView.findViewById(R.id.wd_content_container);
        View view = contentContainer.getRootView();

        view.requestLayout();

        // Tapping the word plays it with isUsa true.
        views.wordContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onExampleSound(v, true);

            }

        });

        // Beginner categories skip everything below: no automatic expansion, no detail handling,
        // no autosound and no placeholder handling.
        final boolean isBeginnerMode = currentItem.category.is_beginner_category();
        if (!isBeginnerMode) {

            // Concise-definition mode always opens the answer and hides the detail button while
            // keeping its space. Otherwise the button shows and the stored show-all choice
            // decides.
            if (is_conciseVisible) {

                views.moreDetailButton.setVisibility(View.INVISIBLE);
                setAnswerVisible(true);

                switch (item.itemType()) {

                    case TOEIC:
                        showToeicContent(item);
                        break;
                    default:
                        showWordContent(item, true);
                        views.scrollView.scrollToViewDelayed(views.wordItemContainer, 300L);

                        break;

                }
            } else {

                views.moreDetailButton.setVisibility(View.VISIBLE);
                final boolean isShowAllExplanation = SettingsHelper.isShowAllExplanation(getActivity());
                if (isShowAllExplanation) {

                    setAnswerVisible(true);

                    switch (item.itemType()) {

                        case TOEIC:
                            showToeicContent(item);
                            break;
                        default:
                            showWordContent(item, true);
                            views.scrollView.scrollToViewDelayed(views.wordItemContainer, 300L);

                            break;

                    }
                }

            }

            {

                String detail = wc.detail;

                // A detail of "x" or "X" opens the answer area but hides the examples.
                if (detail != null && detail.toLowerCase().equals("x")) {

                    setAnswerVisible(true);
                    views.exampleContainer.setVisibility(View.GONE);

                }

            }


            boolean is_autoSound = prefs.getBoolean("setting_is_autosound", false);

            // Autosound passes isUsa false with voiceUsaButton as the source view.
            if (autoSoundPending && is_autoSound) {

                onExampleSound(views.voiceUsaButton, false);

            }

            // Placeholder items of the favourite or wrong-answer category (category and item id
            // both equal to the store's placeholder id) replace the example list with one empty
            // text view. They also hide wd_example while keeping the example container visible.
            if (newItem.category.id == FavoriteStore.placeholderItemId) {

                int id = newItem.item.id;
                FavoriteStore.getInstance();

                if (id == FavoriteStore.placeholderItemId) {

                    LinearLayout container = (LinearLayout)viewHelper.id(R.id.wd_example_text_container).getView();
                    container.removeAllViewsInLayout();

                    TextView textView = new TextView(getActivity());
                    textView.setText("");
                    container.addView(textView);

                    viewHelper.id(R.id.wd_example).visibleOrGone(false);
                    views.exampleContainer.setVisibility(View.VISIBLE);

                }

            }

            if (newItem.category.id == WrongAnswerStore.placeholderItemId) {

                int id = newItem.item.id;
                WrongAnswerStore.getInstance();

                if (id == WrongAnswerStore.placeholderItemId) {

                    LinearLayout container = (LinearLayout)viewHelper.id(R.id.wd_example_text_container).getView();
                    container.removeAllViewsInLayout();

                    TextView textView = new TextView(getActivity());
                    textView.setText("");
                    container.addView(textView);

                    viewHelper.id(R.id.wd_example).visibleOrGone(false);
                    views.exampleContainer.setVisibility(View.VISIBLE);

                }

            }


        }

    }

    /**
     * Empty in this class; applyAnswer calls it when a talk item's answer opens, and subclasses
     * can override it.
     */
    public void onItemReady(Item item) {

    }

    protected Class<?> getTargetActivity() {

        // Returns null when no listener is attached; the settings button passes the result to an
        // Intent.
        return listener != null ? listener.getTargetClass() : null;

    }

    public WordDatabase getLearnManager() {

        // Created once through the listener and then kept. Without a listener it stays null, and
        // callers that use the result directly need one.
        if (learnManager == null && listener != null) {

            learnManager = listener.createDatabase(getActivity());

        }

        return learnManager;

    }

    public void resetLearnManager() {

        // Drops the reference without closing the database, so the next getLearnManager call asks
        // the listener for a new one.
        learnManager = null;

    }

    public void releaseLearnManager() {

        // Closes the database only if it is still open, then forgets it; a second call does
        // nothing because the field is null.
        if (learnManager != null) {

            if (learnManager.getDatabase().isOpen()) {

                learnManager.close();

            }

            learnManager = null;

        }

    }

    /**
     * The store is released in finally, even when a read throws. favoriteItems is replaced on
     * every call. favoriteWordItems is rebuilt on every call; entries with item_type 4 are
     * skipped, and a missing item_type counts as 0.
     */
    public void loadFavoriteList() {

        FavoriteStore store = FavoriteStore.getInstance();
        try {

            boolean sortByWord = PreferenceUtils.isSortByWord(getActivity());
            Integer size = store.getCount();

            getLearnManager().favoriteItems = store.getItems(size.intValue(), sortByWord ? "word" : "position");

            getLearnManager().favoriteWordItems = new JSONArray();

            for (int i = 0; i < getLearnManager().favoriteItems.length(); i++) {

                JSONObject json = getLearnManager().favoriteItems.optJSONObject(i);
                int item_type = json.optInt("item_type", 0);

                if (item_type != 4) {

                    getLearnManager().favoriteWordItems.put(json);

                }

            }

        } finally {

            FavoriteStore.release();

        }

    }

    public void loadWrongAnswerList() {

        // Works like loadFavoriteList without the type filter: all entries are read, sorted by
        // word or by position per preference, and the store is released in finally.
        WrongAnswerStore store = WrongAnswerStore.getInstance();
        try {

            boolean sortByWord = PreferenceUtils.isSortByWord(getActivity());
            Integer size = store.getCount();

            getLearnManager().wrongAnswerItems = store.getItems(size.intValue(), sortByWord ?
                    "word" : "position");

        } finally {

            WrongAnswerStore.release();

        }

    }

    /**
     * Repeating timer started by startTimer; null while stopped.
     */
    private Timer t;

    public Timer getTimer() {

        return t;

    }

    public void setTimer(Timer timer) {

        t = timer;

    }

    protected void cancelTimer() {

        // cancel stops future runs, purge drops cancelled tasks, and the field is set to null so a
        // later cancel does nothing.
        if (getTimer() != null) {

            getTimer().cancel();
            getTimer().purge();
            t = null;

        }

    }

    protected void startTimer() {

        // Each start creates a new Timer, so callers cancel first. The task runs after 50 ms and
        // then every 1000 ms on the timer's thread, and calls stopMediaLoop on the UI thread. With
        // no activity attached, a tick does nothing.
        setTimer(new Timer());
        getTimer().schedule(new TimerTask() {

            @Override
            public void run() {

                if (getActivity() != null) {

                    getActivity().runOnUiThread(() -> stopMediaLoop());

                }

            }

        }, 50L, 1000L);

    }

    public void stopMediaLoop() {

        // Refreshes the action bar clock. An exception leads to another try, up to the original
        // call plus three retries. The fourth failure, with retry at 4, hides the time views and
        // swallows any error from that too. A success returns at once.
        int retry = 0;

        while (true) {

            retry++;

            try {

                actionBar.refreshTime();

            } catch (Exception exception) {

                exception.printStackTrace();

                // 3번까지 재시도한 뒤 시간 표시를 숨긴다.
                if (retry <= 3) {

                    continue;

                }

                try {

                    actionBar.hideTimeViews();

                } catch (Exception s) {

                }

            }

            return;

        }

    }

    /**
     * Holds every child view, each looked up once from the root. The constructor also binds the
     * loading layout, learn level button and slide bubble and applies fonts; it uses getActivity,
     * so the fragment must be attached.
     */
    class Views {

        public RelativeLayout mainBackground;
        public RelativeLayout contentContainerLayout;
        public WLLayoutLoading loadingLayout;
        public TextView progressText;
        public RelativeLayout wordItemContainer;
        public LinearLayout wordContainer;
        public TextView mainWord;
        public LinearLayout allConciseContainer;
        public LinearLayout voiceUsaContainer;
        public TextView voiceUsaText;
        public LinearLayout voiceUsaButton;
        public ImageView voiceUsaImage;
        public LinearLayout voiceEngContainer;
        public TextView voiceEngText;
        public LinearLayout voiceUkButton;
        public ImageView voiceUkImage;
        public TextView grammerText;
        public LinearLayout grammerContainer;
        public LinearLayout conciseContainer;
        public TextView conciseText;
        public LinearLayout exampleContainer;
        public WLLayoutTextViewContentHeader exampleHeader;

        public FrameLayout mainImageLayout;
        public ImageView mainImage;
        public LinearLayout mainImageOpen;
        public TextView mainImageOpenText;
        public LinearLayout mainImageClose;
        public TextView mainImageCloseText;
        public RelativeLayout guideHand;
        public ImageView guideHandTriangle;
        public LinearLayout guideHandBubble;
        public TextView guideHandText1;
        public TextView guideHandText2;
        public LinearLayout moreDetailButton;
        public ImageView moreDetailLeftIcon;
        public TextView moreDetailText;
        public DeepScrollView scrollView;
        public ImageView wordFrequency;
        public WLLayoutSlideMain wordNavigator;

        public WLLayoutSlideMain boardNavigatorButtons;
        public LinearLayout guideWordBoard;
        public ImageView triangle;
        RelativeLayout descriptionBubble;
        public TextView guideWordBoardMode;
        public RelativeLayout talkItemContainer;
        public LinearLayout talkExampleContainer;
        public TextView talkExampleText;
        public LinearLayout talkExplanationContainer;
        public TextView talkExplanationText;
        public LinearLayout talkWordsContainer;
        public TextView talkWordsText;
        public ImageView talkVoiceImage;
        public LinearLayout reportErrorButton;
        public TextView reportErrorText;
        public LinearLayout talkNotifyArea;
        public TextView reportErrorTalkText;
        public RelativeLayout actionBarToggle;
        public ImageView actionBarToggleIcon;
        public RelativeLayout bookmarkButton;
        public ImageView bookmarkIcon;
        public WLLayoutLearnLevelButton learnLevelButton;
        public RelativeLayout bottomSheetLayout;
        public RelativeLayout boardNavigator;
        public WLLayoutBubbleOnSlideOff bubbleSlideOff;

        public Views(View root) {

            mainBackground = (RelativeLayout)root.findViewById(R.id.main_background);
            contentContainerLayout = (RelativeLayout)root.findViewById(R.id.wd_content_container_layout);
            loadingLayout = (WLLayoutLoading)root.findViewById(R.id.layout_loading);
            loadingLayout.bind(getActivity());
            progressText = (TextView)root.findViewById(R.id.progress_text);
            wordItemContainer = (RelativeLayout)root.findViewById(R.id.wd_word_item_container);
            wordContainer = (LinearLayout)root.findViewById(R.id.wd_word_container);
            mainWord = (TextView)root.findViewById(R.id.textview_main_word);
            allConciseContainer = (LinearLayout)root.findViewById(R.id.wd_all_concise_container);
            voiceUsaContainer = (LinearLayout)root.findViewById(R.id.wd_voice_usa_container);
            voiceUsaText = (TextView)root.findViewById(R.id.wd_voice_usa_text);
            voiceUsaButton = (LinearLayout)root.findViewById(R.id.button_voice_usa);
            voiceUsaImage = (ImageView)root.findViewById(R.id.image_button_voice_usa);
            voiceEngContainer = (LinearLayout)root.findViewById(R.id.wd_voice_eng_container);
            voiceEngText = (TextView)root.findViewById(R.id.wd_voice_eng_text);
            voiceUkButton = (LinearLayout)root.findViewById(R.id.button_voice_uk);
            voiceUkImage = (ImageView)root.findViewById(R.id.image_button_voice_uk);
            grammerText = (TextView)root.findViewById(R.id.wd_grammer_text);
            grammerContainer = (LinearLayout)root.findViewById(R.id.wd_grammer_container);
            conciseContainer = (LinearLayout)root.findViewById(R.id.wd_concise_container);
            conciseText = (TextView)root.findViewById(R.id.wd_concise_text);
            exampleContainer = (LinearLayout)root.findViewById(R.id.wd_example_container);
            exampleHeader = (WLLayoutTextViewContentHeader)root.findViewById(R.id.layout_textview_contentheader_example);
            mainImageLayout = (FrameLayout)root.findViewById(R.id.mainImageView);
            mainImage = (ImageView)root.findViewById(R.id.mainImage);
            mainImageOpen = (LinearLayout)root.findViewById(R.id.mainImageView_open);
            mainImageOpenText = (TextView)root.findViewById(R.id.textview_main_image_open);
            mainImageClose = (LinearLayout)root.findViewById(R.id.mainImageView_close);
            mainImageCloseText = (TextView)root.findViewById(R.id.textview_main_image_close);
            guideHand = (RelativeLayout)root.findViewById(R.id.guide_hand);
            guideHandTriangle = (ImageView)root.findViewById(R.id.imageview_triangle_guide_hand);
            guideHandBubble = (LinearLayout)root.findViewById(R.id.bubble_guide_hand);
            guideHandText1 = (TextView)root.findViewById(R.id.textview_guide_hand1);
            guideHandText2 = (TextView)root.findViewById(R.id.textview_guide_hand2);
            moreDetailButton = (LinearLayout)root.findViewById(R.id.button_more_detail);
            moreDetailLeftIcon = (ImageView)root.findViewById(R.id.imageview_button_more_detail_left);
            moreDetailText = (TextView)root.findViewById(R.id.textview_button_more_detail);
            scrollView = (DeepScrollView)root.findViewById(R.id.wd_scroll);
            wordFrequency = (ImageView)root.findViewById(R.id.main_word_frequency);
            wordNavigator = (WLLayoutSlideMain)root.findViewById(R.id.wd_navigator);
            boardNavigatorButtons = (WLLayoutSlideMain)root.findViewById(R.id.board_navigator_button_container);
            guideWordBoard = (LinearLayout)root.findViewById(R.id.container_guide_word_board);
            triangle = (ImageView)root.findViewById(R.id.imageview_triangle);
            descriptionBubble = (RelativeLayout)root.findViewById(R.id.layout_description_bubble);
            guideWordBoardMode = (TextView)root.findViewById(R.id.textview_guide_word_board_mode);
            talkItemContainer = (RelativeLayout)root.findViewById(R.id.wd_talk_item_container);
            talkExampleContainer = (LinearLayout)root.findViewById(R.id.wd_talk_example_container);
            talkExampleText = (TextView)root.findViewById(R.id.wd_talk_example_text);
            talkExplanationContainer = (LinearLayout)root.findViewById(R.id.wd_talk_explanation_container);
            talkExplanationText = (TextView)root.findViewById(R.id.wd_talk_explanation_text);
            talkWordsContainer = (LinearLayout)root.findViewById(R.id.wd_talk_words_container);
            talkWordsText = (TextView)root.findViewById(R.id.wd_talk_words_text);
            talkVoiceImage = (ImageView)root.findViewById(R.id.image_button_voice_for_talk);
            reportErrorButton = (LinearLayout)root.findViewById(R.id.button_report_error);
            reportErrorText = (TextView)root.findViewById(R.id.textview_button_report_error);
            talkNotifyArea = (LinearLayout)root.findViewById(R.id.wd_talk_notify_area);
            reportErrorTalkText = (TextView)root.findViewById(R.id.textview_button_report_error_talk);
            actionBarToggle = (RelativeLayout)root.findViewById(R.id.button_menu_drop_down_up);
            actionBarToggleIcon = (ImageView)root.findViewById(R.id.button_menu_drop_down_up_imageview);
            bookmarkButton = (RelativeLayout)root.findViewById(R.id.button_bookmark_clip);
            bookmarkIcon = (ImageView)root.findViewById(R.id.imageview_button_bookmark_clip);
            learnLevelButton = (WLLayoutLearnLevelButton)root.findViewById(R.id.layout_learnlevel_button);
            // The learn level button gets a SourceProxy, so it always reads the fragment's current
            // database and item.
            learnLevelButton.bind(getActivity(), new SourceProxy());
            bottomSheetLayout = (RelativeLayout)root.findViewById(R.id.bottomSheetLayout);
            boardNavigator = (RelativeLayout)root.findViewById(R.id.board_navigator);
            bubbleSlideOff = (WLLayoutBubbleOnSlideOff)root.findViewById(R.id.layout_bubble_slide_off);
            bubbleSlideOff.bind(getActivity());
            applyFonts();

        }

        public void applyFonts() {

            // Word and talk example text are limited to four lines, and the label fonts come from
            // asset files. The close-image button starts selected, and the example header gets its
            // starting text.
            ViewUtils.setMaxLines(mainWord, 4);
            ViewUtils.setMaxLines(talkExampleText, 4);

            ViewUtils.setFont(getActivity(), moreDetailText, "font/Quicksand-Bold.ttf");
            ViewUtils.setFont(getActivity(), reportErrorText, "font/Quicksand-Regular.ttf");
            ViewUtils.setFont(getActivity(), mainImageOpenText, "font/Quicksand-Bold.ttf");
            ViewUtils.setFont(getActivity(), mainImageCloseText, "font/Quicksand-Bold.ttf");

            mainImageClose.setSelected(true);

            exampleHeader.setUp(getActivity(), getString(R.string.quiz_result_detail_example_start_text));

        }

    }

    /**
     * Gives the learn level button live access: each call returns the fragment's database and
     * currentItem at that moment, not values captured at binding.
     */
    private class SourceProxy implements WLLayoutLearnLevelButton.LevelSource {

        @Override
        public WordDatabase getBook() {

            return getLearnManager();

        }

        @Override
        public CategoryItem getCategory() {

            return currentItem;

        }

    }
}
