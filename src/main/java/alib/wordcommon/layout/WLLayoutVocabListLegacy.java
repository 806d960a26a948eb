/*
 * A custom LinearLayout that shows one of three saved-item lists (favorite, wrong-answer or
 * learned), selected by an int type that ListTypeDispatcher routes to one of three callbacks. The
 * caller constructs the view and then calls initialize once; initialize inflates the content,
 * takes the matching store singleton, builds a DragSortCellAdapter whose data source reads the
 * shared items list, and then loads the rows, wires the buttons and applies the theme. Rows are
 * JSONObjects: "item_id" is looked up in the word database for display, click and removal, while
 * "id" is sent to the store when rows are reordered. Drag, remove and delete-all write to the
 * store and then update or reload items, and release hands the store singletons back.
 */
package alib.wordcommon.layout;

import rx.util.async.Async;
import alib.wordcommon.R;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.KnownWordStore;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.data.WrongAnswerStore;
import alib.wordcommon.layout.ListTypeDispatcher.ListTypeCallback;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.WordContent;
import alib.wordcommon.theme.ThemeManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.ngcommon.base.DragSortCellAdapter;
import com.ngcommon.base.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors only chain to the superclass, so no child views, adapter or store exist until
 * initialize runs.
 */
public class WLLayoutVocabListLegacy extends LinearLayout {

    /**
     * onItemClicked gets the row's "item_id", and onBottomButtonClicked is fired by bottomButton1.
     */
    public interface VocabListListener {
        void onItemClicked(int item_id);
        void onBottomButtonClicked();
    }

    /**
     * May be null; every call through it is guarded.
     */
    public VocabListListener listener;

    Activity activity;

    /**
     * Compared against ListTypeDispatcher.FAVORITE, WRONG and LEARNED for the title, and passed to
     * dispatch wherever behavior depends on the list.
     */
    int listType;
    /**
     * initialize sets only the store field that matches listType and leaves the other two null.
     * Every later use goes through dispatch on the same listType, so it only reaches the field
     * that was set.
     */
    FavoriteStore favoriteStore;
    KnownWordStore knownStore;
    WrongAnswerStore wrongAnswerStore;

    private View contentView;
    private DragSortListView listView;
    TopBarViewHolder topBar;

    DragSortCellAdapter adapter;
    /**
     * reloadItems replaces this list with a new instance rather than clearing it. The data source
     * reads the field on every call, so the adapter always sees the current list.
     */
    ArrayList<JSONObject> items;

    /**
     * Filled lazily by get_word_db on first use.
     */
    WordDatabase wordDatabase;

    public WLLayoutVocabListLegacy(Context context) {
        this(context, null);
    }

    public WLLayoutVocabListLegacy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutVocabListLegacy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call inflates another content view and adds it to this layout. Store lookup, adapter,
     * top bar, reload, listeners and theme must happen in this order because reloadItems needs
     * both the adapter and topBar.
     */
    public void initialize(Activity activity, int type, VocabListListener listener) {
        this.activity = activity;
        this.listType = type;
        this.listener = listener;

        // Built from the application context and captured by getView below, so every cell is
        // inflated with this same inflater.
        LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());

        contentView = inflater.inflate(R.layout.layout_learnlevellist_content, null, false);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView);

        // Only the callback for listType runs, so exactly one store field becomes non-null here.
        ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
            @Override
            public void onFavorite() {
                favoriteStore = FavoriteStore.getInstance();
            }

            @Override
            public void onWrongAnswer() {
                wrongAnswerStore = WrongAnswerStore.getInstance();
            }

            @Override
            public void onLearned() {
                knownStore = KnownWordStore.getInstance();
            }
        });

        listView = (DragSortListView)contentView.findViewById(R.id.list_view_dragsort);

        items = new ArrayList<JSONObject>();

        // The drag-handle and remove ids given here are the same ids CellViewHolder looks up in
        // each cell, so the adapter can find those controls in every row.
        adapter = new DragSortCellAdapter(this.activity, listView, R.id.dslv_drag_handle, R.id.dslv_click_remove, new DragSortCellAdapter.DataSource()
        {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; onItemClick ignores the id and uses the position
                // instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is inflated on every call and convertView is never reused, so the
                // holder is always fresh.
                View cellView = inflater.inflate(R.layout.cell_learnlevellist, parent, false);
                final CellViewHolder holder = new CellViewHolder(cellView);

                JSONObject item = items.get(position);
                final int item_id = item.optInt("item_id");
                // getItemById can return an item whose type or content doesn't match. Any
                // exception that follows in the try block, such as a null result or a failed cast,
                // sends the row to the catch branch.
                CategoryItem categoryItem = get_word_db().getItemById(item_id);

                try {
                    String mainText = null;
                    // A type other than WORD, TOEIC or TALK leaves mainText null, so the cell
                    // shows empty text.
                    if (categoryItem.item.itemType() == Item.ItemType.WORD) {
                        WordContent wordContent = (WordContent)categoryItem.item.getContent();
                        mainText = wordContent.word;
                    } else if (categoryItem.item.itemType() == Item.ItemType.TOEIC) {
                        ToeicContent toeicContent = (ToeicContent)categoryItem.item.getContent();
                        mainText = toeicContent.question;
                    } else if (categoryItem.item.itemType() == Item.ItemType.TALK) {
                        TalkContent talkContent = (TalkContent)categoryItem.item.getContent();
                        mainText = talkContent.example;
                    }

                    holder.contentText.setText(mainText);

                    // The remove button and drag handle appear only while the adapter is in edit
                    // mode, which bottomButton2 toggles.
                    holder.removeButton.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
                    holder.dragHandle.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);

                    applyCellTheme(holder);

                } catch (Exception e) {
                    // A row that failed to render is deleted by its "item_id" from the active
                    // store, and the whole list is reloaded so that stale row is no longer shown.
                    ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
                        @Override
                        public void onFavorite() {
                            favoriteStore.removeItem(item_id);
                        }

                        @Override
                        public void onWrongAnswer() {
                            wrongAnswerStore.removeItem(item_id);
                        }

                        @Override
                        public void onLearned() {
                            knownStore.removeItem(item_id);
                        }
                    });
                    // The cell is still returned for this pass; it disappears once the reload
                    // notifies the adapter.
                    reloadItems();
                }

                return cellView;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike getView, this uses getInt, so a row with no "item_id" throws
                // JSONException, which is logged, and no click is reported.
                JSONObject item = items.get(position);
                try {
                    int item_id = item.getInt("item_id");
                    if (listener != null) {
                        listener.onItemClicked(item_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrop(final int from, final int to) {
                ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
                    @Override
                    public void onFavorite() {
                        JSONObject moved = items.get(from);
                        items.remove(from);
                        items.add(to, moved);
                        adapter.notifyDataSetChanged();

                        // Neighbours are read after the move. Dropping at index 0 gives a null
                        // previous id, and dropping at the last index gives a null next id.
                        JSONObject previousItem = to-1 < 0 ? null : items.get(to-1);
                        JSONObject nextItem = to+1 < items.size() ? items.get(to+1) : null;

                        final int action = 0;
                        // Boxed Integers are used so a missing neighbour can be passed as null.
                        // optInt yields 0 when a row has no "id".
                        final Integer movedId = moved.optInt("id");
                        final Integer previousId = previousItem == null ? null : previousItem.optInt("id");
                        final Integer nextId = nextItem == null ? null : nextItem.optInt("id");
                        // Only the favorite branch hands moveItem to Async.fromCallable and
                        // subscribes, so the in-memory order and adapter update above happen
                        // before the store write completes. The other two branches call moveItem
                        // directly.
                        Async.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                switch (action) {
                                    case 0:
                                        favoriteStore.moveItem(movedId, previousId, nextId);
                                        break;
                                    case 1:
                                        favoriteStore.moveItem(movedId, previousId, nextId);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        }).subscribe();
                    }

                    @Override
                    public void onWrongAnswer() {
                        JSONObject moved = items.get(from);
                        items.remove(from);
                        items.add(to, moved);
                        adapter.notifyDataSetChanged();

                        JSONObject previousItem = to-1 < 0 ? null : items.get(to-1);
                        JSONObject nextItem = to+1 < items.size() ? items.get(to+1) : null;

                        // Called synchronously on the calling thread after the adapter has already
                        // been notified.
                        wrongAnswerStore.moveItem(moved.optInt("id"),
                                previousItem == null ? null : previousItem.optInt("id"),
                                nextItem == null ? null : nextItem.optInt("id"));
                    }

                    @Override
                    public void onLearned() {
                        JSONObject moved = items.get(from);
                        items.remove(from);
                        items.add(to, moved);
                        adapter.notifyDataSetChanged();

                        JSONObject previousItem = to-1 < 0 ? null : items.get(to-1);
                        JSONObject nextItem = to+1 < items.size() ? items.get(to+1) : null;

                        knownStore.moveItem(moved.optInt("id"),
                                previousItem == null ? null : previousItem.optInt("id"),
                                nextItem == null ? null : nextItem.optInt("id"));
                    }
                });
            }

            @Override
            public void onRemove(final int which) {
                // getInt throws if "item_id" is missing; the exception is logged and nothing is
                // removed.
                final JSONObject item = items.get(which);
                try {
                    final int item_id = item.getInt("item_id");
                    ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
                        @Override
                        public void onFavorite() {
                            favoriteStore.removeItem(item_id);
                            items.remove(which);
                            adapter.notifyDataSetChanged();

                            // The remove button is only visible in edit mode, so removing the last
                            // row clicks bottomButton2 and leaves edit mode. Then setEmptyState
                            // sees edit mode off and does not toggle it back.
                            if (items.size() == 0) {
                                topBar.bottomButton2.performClick();
                            }

                            setEmptyState(items.size() == 0);
                        }

                        @Override
                        public void onWrongAnswer() {
                            wrongAnswerStore.removeItem(item_id);
                            items.remove(which);
                            adapter.notifyDataSetChanged();

                            if (items.size() == 0) {
                                topBar.bottomButton2.performClick();
                            }

                            setEmptyState(items.size() == 0);
                        }

                        @Override
                        public void onLearned() {
                            // The learned branch also sets status 1 in the word database for the
                            // row's item_id before dropping it from the known store.
                            get_word_db().updateStatus(item.optInt("item_id"), 1);
                            knownStore.removeItem(item_id);
                            items.remove(which);
                            adapter.notifyDataSetChanged();

                            if (items.size() == 0) {
                                topBar.bottomButton2.performClick();
                            }

                            setEmptyState(items.size() == 0);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // findViewById on this layout searches the content view added above, so topBar can only be
        // built after addView.
        topBar = new TopBarViewHolder(findViewById(R.id.container_activity_view));
        // Color.parseColor throws IllegalArgumentException if the theme color string can't be
        // parsed.
        topBar.navigationBar.setBackgroundColor(Color.parseColor(ThemeManager.getNavigationColor(this.activity)));

        //title
        if (listType == ListTypeDispatcher.FAVORITE) {
            topBar.navigationIcon.setImageResource(R.drawable.menu_bookmark_icon);
            topBar.navigationTitle.setText(this.activity.getString(R.string.favorite_text));

        } else if (listType == ListTypeDispatcher.WRONG) {
            topBar.navigationIcon.setImageResource(R.drawable.menu_wronganswers_icon_copy);
            topBar.navigationTitle.setText(this.activity.getString(R.string.wrong_text));

        } else if (listType == ListTypeDispatcher.LEARNED) {
            topBar.navigationIcon.setImageResource(R.drawable.menu_learned_icon);
            topBar.navigationTitle.setText(this.activity.getString(R.string.dialog_category_toplevel_learned_title));
        }

        topBar.noItemsView.bind(this.activity);

        // Needs adapter and topBar to exist, because the load ends in notifyDataSetChanged and
        // setEmptyState.
        reloadItems();

        setupClickListeners();
        applyTheme();
    }

    /**
     * Fetches the database from ThemeManager once and caches it. It needs activity, so it only
     * works after initialize.
     */
    final WordDatabase get_word_db() {
        if (wordDatabase == null) {
            wordDatabase = ThemeManager.getWordDatabase(activity);
        }
        return wordDatabase;
    }

    /**
     * Releases each store singleton this view took and nulls the field. Afterwards any reload,
     * drag or removal would dispatch to a null store, so release belongs at the end of the view's
     * use.
     */
    public void release() {
        if (favoriteStore != null) {
            FavoriteStore.release();
            favoriteStore = null;
        }

        if (knownStore != null) {
            KnownWordStore.release();
            knownStore = null;
        }

        if (wrongAnswerStore != null) {
            WrongAnswerStore.release();
            wrongAnswerStore = null;
        }
    }

    final void reloadItems() {
        // Swapping in a new list means the adapter briefly reads an empty list until
        // notifyDataSetChanged is called in the branch below.
        items = new ArrayList<JSONObject>();
        ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
            @Override
            public void onFavorite() {
                // Favorites come through ThemeManager.loadItems. Rows are appended and the adapter
                // is notified only inside onItemsLoaded, while the wrong-answer and learned
                // branches read their store synchronously.
                ThemeManager.loadItems(activity, new ThemeManager.OnItemsLoadedListener() {
                    @Override
                    public void onItemsLoaded(JSONArray destItems) {
                        for (int i = 0; i < destItems.length(); i++) {
                            try {
                                JSONObject anItem = (JSONObject) destItems.get(i);
                                items.add(anItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setEmptyState(items.size() == 0);
                    }
                });
            }

            @Override
            public void onWrongAnswer() {
                // Only rows for the store's current level are shown, read with flag false. The
                // learned delete-all reads the same level with flag true.
                Integer current = wrongAnswerStore.getCurrentLevel();
                JSONArray dest = wrongAnswerStore.getItems(current, false);
                for (int i = 0; i < dest.length(); i++) {
                    try {
                        JSONObject anItem = (JSONObject) dest.get(i);
                        items.add(anItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                setEmptyState(items.size() == 0);
            }

            @Override
            public void onLearned() {
                Integer current = knownStore.getCurrentLevel();
                JSONArray dest = knownStore.getItems(current, false);
                for (int i = 0; i < dest.length(); i++) {
                    try {
                        JSONObject anItem = (JSONObject) dest.get(i);
                        items.add(anItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();

                setEmptyState(items.size() == 0);
            }
        });
    }

    /**
     * Leaves edit mode first when the list is empty, by clicking bottomButton2, so that
     * bottomButton1 and the button text are restored before bottomButton2 is hidden. When the list
     * is not empty, the call only sets visibility.
     */
    private void setEmptyState(boolean empty) {
        if (empty && adapter.isEditMode()) {
            topBar.bottomButton2.performClick();
        }
        topBar.noItemsView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the delete-all button's space in the bar, while the list and
        // bottomButton2 use GONE and collapse.
        topBar.deleteAllButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        topBar.bottomButton2.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Delete-all asks for confirmation in a dialog. The bottom buttons either notify the listener
     * or toggle edit mode.
     */
    private void setupClickListeners() {
        topBar.deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ListTypeDispatcher.dispatch(listType, new ListTypeCallback() {
                    @Override
                    public void onFavorite() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.setting_reset_all_favorite_dialog_title)
                                .setMessage(R.string.setting_reset_all_favorite_dialog_description)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Takes its own store instance for the clear and releases
                                        // it in finally even if clearLevel throws, apart from the
                                        // field set in initialize. Then reloadItems reads the now
                                        // cleared level.
                                        FavoriteStore favoriteStore = FavoriteStore.getInstance();
                                        try {
                                            favoriteStore.clearLevel(favoriteStore.getCurrentLevel());
                                        } finally {
                                            FavoriteStore.release();
                                        }
                                        reloadItems();
                                    }
                                })
                                .setNegativeButton(R.string.send_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(R.drawable.setting_refresh_icon).show();
                    }

                    @Override
                    public void onWrongAnswer() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.setting_reset_all_wrong_dialog_title)
                                .setMessage(R.string.setting_reset_all_wrong_dialog_description)
                                .setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same pattern as the favorite branch: clear the current
                                        // level, release in finally, then reload.
                                        WrongAnswerStore wrongAnswerStore = WrongAnswerStore.getInstance();
                                        try {
                                            Integer level = wrongAnswerStore.getCurrentLevel();
                                            wrongAnswerStore.clearLevel(level);
                                        } finally {
                                            WrongAnswerStore.release();
                                        }
                                        reloadItems();
                                    }
                                })
                                .setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(R.drawable.setting_refresh_icon).show();
                    }

                    @Override
                    public void onLearned() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.setting_reset_all_known_dialog_title)
                                .setMessage(R.string.setting_reset_all_known_dialog_description)
                                .setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        KnownWordStore knownWordStore = KnownWordStore.getInstance();
                                        try {
                                            Integer level = knownWordStore.getCurrentLevel();
                                            // Before clearing, every learned row from
                                            // getItems(level, true) has status 1 set in the word
                                            // database. The "id" key is used here, while single
                                            // removal uses "item_id".
                                            JSONArray items_moved = knownWordStore.getItems(level, true);
                                            for (int i = 0; i < items_moved.length(); i++) {
                                                JSONObject category_item = items_moved.optJSONObject(i);
                                                get_word_db().updateStatus(category_item.optInt("id"), 1);
                                            }
                                            knownWordStore.clearLevel(knownWordStore.getCurrentLevel());
                                        } finally {
                                            KnownWordStore.release();
                                        }
                                        reloadItems();
                                    }
                                })
                                .setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(R.drawable.setting_refresh_icon).show();
                    }
                });
            }
        });

        topBar.bottomButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBottomButtonClicked();
                }
            }
        });

        topBar.bottomButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode hides bottomButton1 and shows the save label; leaving edit mode
                // restores bottomButton1 and the modify label. The adapter's rows pick up the new
                // mode on their next getView.
                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    topBar.bottomButton1.setVisibility(View.VISIBLE);
                    topBar.bottomButton2Text.setText(getResources().getString(R.string.modify_string));

                } else {
                    adapter.setEditMode(true);
                    topBar.bottomButton1.setVisibility(View.GONE);
                    topBar.bottomButton2Text.setText(getResources().getString(R.string.save_string));
                }
            }
        });
    }

    /**
     * Applied to every cell in getView, so a theme change affects only cells drawn after it.
     */
    private void applyCellTheme(CellViewHolder holder) {
        if (ThemeManager.isDarkTheme(activity)) {
            holder.cellContainer.setBackgroundResource(R.drawable.selector_cell_background_black);
            holder.contentText.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
        } else {
            holder.cellContainer.setBackgroundResource(R.drawable.selector_cell_background_light);
            holder.contentText.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
        }
    }

    /**
     * Sets the bottom button fonts from an asset path, then colors the container, dividers and
     * bottom buttons from the dark or light resource set.
     */
    private void applyTheme() {
        ViewUtils.setFont(activity, topBar.bottomButton1Text, "font/Quicksand-Bold.ttf");
        ViewUtils.setFont(activity, topBar.bottomButton2Text, "font/Quicksand-Bold.ttf");

        if (ThemeManager.isDarkTheme(activity)) {
            topBar.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
            topBar.topDivider.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_black));
            topBar.middleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_black));
            topBar.bottomButton1.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_black);
            topBar.bottomButton2.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_black);
            topBar.bottomButton1Text.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
            topBar.bottomButton2Text.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
        } else {
            topBar.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
            topBar.topDivider.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_light));
            topBar.middleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_divider_bottom_between_button_light));
            topBar.bottomButton1.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_light);
            topBar.bottomButton2.setBackgroundResource(R.drawable.selector_button_dialog_action_rectangle_light);
            topBar.bottomButton1Text.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
            topBar.bottomButton2Text.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
        }
    }

    /**
     * Caches views looked up once under the root passed in. It includes the navigation bar,
     * delete-all button, empty view and both bottom buttons.
     */
    class TopBarViewHolder {
        public LinearLayout container;
        public RelativeLayout navigationBar;
        public ImageView navigationIcon;
        public TextView navigationTitle;
        public LinearLayout deleteAllButton;
        public ImageView deleteAllIcon;
        public WLLayoutLearnLevelListNoItems noItemsView;
        public FrameLayout topDivider;
        public FrameLayout middleDivider;
        public LinearLayout bottomButton1;
        public LinearLayout bottomButton2;
        public TextView bottomButton1Text;
        public TextView bottomButton2Text;

        public TopBarViewHolder(View container) {
            // View.findViewById returns the view itself when its own id matches, so container is
            // the same view passed to the constructor.
            this.container = (LinearLayout)container.findViewById(R.id.container_activity_view);
            this.navigationBar = (RelativeLayout)container.findViewById(R.id.container_navigation);
            this.navigationIcon = (ImageView)container.findViewById(R.id.imageview_navigation_icon);
            this.navigationTitle = (TextView)container.findViewById(R.id.textview_navigation_title);
            this.deleteAllButton = (LinearLayout)container.findViewById(R.id.button_delete_all);
            this.deleteAllIcon = (ImageView)container.findViewById(R.id.imageview_button_delete_all);
            // The empty-list view; initialize binds it to the activity, and setEmptyState swaps it
            // with the list.
            this.noItemsView = (WLLayoutLearnLevelListNoItems)container.findViewById(R.id.layout_learnlevellist_noitems);
            this.topDivider = (FrameLayout)container.findViewById(R.id.divider_bottom_area_top);
            this.middleDivider = (FrameLayout)container.findViewById(R.id.divider_bottom_between_button);
            this.bottomButton1 = (LinearLayout)container.findViewById(R.id.button_bottom1);
            this.bottomButton2 = (LinearLayout)container.findViewById(R.id.button_bottom2);
            this.bottomButton1Text = (TextView)container.findViewById(R.id.textview_button_bottom1);
            this.bottomButton2Text = (TextView)container.findViewById(R.id.textview_button_bottom2);
        }
    }

    /**
     * Created anew for each inflated cell and never stored as a tag.
     */
    class CellViewHolder {
        public LinearLayout cellContainer;
        public LinearLayout dragHandle;
        public ImageView dragHandleIcon;
        public CheckedTextView contentText;
        public LinearLayout removeButton;
        public ImageView removeIcon;
        public FrameLayout underline;

        CellViewHolder(View convertView) {
            cellContainer = convertView.findViewById(R.id.container_cell);
            // These ids must match the handle and remove ids given to DragSortCellAdapter in
            // initialize.
            dragHandle = convertView.findViewById(R.id.dslv_drag_handle);
            dragHandleIcon = convertView.findViewById(R.id.imageview_dslv_drag_handle);
            contentText = convertView.findViewById(R.id.textview_checked_content);
            removeButton = convertView.findViewById(R.id.dslv_click_remove);
            removeIcon = convertView.findViewById(R.id.imageview_dslv_click_remove);
            underline = convertView.findViewById(R.id.underline);
        }
    }
}
