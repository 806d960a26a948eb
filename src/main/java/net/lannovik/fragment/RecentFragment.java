/*
 * Shows the user's recently viewed study items as a dialog-styled list, and lets them bookmark an
 * item, mark it as known, or tap it to hear it spoken. onCreateView builds and colors the layout
 * and picks the theme's bookmark and checkbox icons. onActivityCreated wires the adapter and fills
 * the shared word store's bookmark rows through reloadHistoryList. onResume then calls refresh,
 * which loads history rows off the UI thread and rebinds the list. getView reads the static word
 * store filled by reloadHistoryList and the icons chosen in onCreateView, so that order of calls
 * must hold.
 */
package net.lannovik.fragment;

import rx.android.app.AppObservable;
import rx.schedulers.Schedulers;
import rx.util.async.Async;
import lib.core.ui.ThemeApplier;
import alib.common.tts.UkTtsUrl;
import alib.common.tts.UsaTtsUrl;
import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.data.KnownWordStore;
import alib.wordcommon.dialog.ActionListDialogFragment;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.HistoryEmptyEvent;
import alib.wordcommon.event.TtsEvent;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.ToeicContent;
import alib.wordcommon.model.content.WordContent;
import alib.wordcommon.recent.RecentHistory;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.core.adapter.JsonListAdapter;
import lib.core.adapter.SortOrder;
import lib.core.inject.InjectWrapper;
import lib.core.inject.Injector;
import lib.core.fragment.BaseDialogFragment;
import lib.core.fragment.BaseFragment;
import lib.core.util.LocaleHelper;
import lib.core.util.Logger;
import lib.core.util.PrefUtil;
import lib.core.util.ToastUtil;
import lib.core.util.ViewWrapper;

import net.lannovik.config.AppSettings;
import net.lannovik.db.PushMessage;
import net.lannovik.entw.AppState;
import net.lannovik.entw.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment ends its host activity from the close button, so it expects to fill an activity of
 * its own rather than share one.
 */
public class RecentFragment extends BaseFragment {

    /**
     * Static, so one store is shared by every instance of this fragment and outlives a recreated
     * fragment; onItemClick and toggleKnow read this field directly and rely on getWordStore
     * having created it, which reloadHistoryList does from onActivityCreated.
     */
    private static PushMessage wordStore;
    private ListView listView;
    RecentAdapter adapter;
    /**
     * Themed "on" icons, set once in onCreateView and reused by getView, toggleKnow and
     * toggleBookmark for bookmarked rows and unknown items.
     */
    private Drawable favoriteIcon, checkboxIcon;
    private TextView subtitleText;
    private RecentViews recentViews;
    /**
     * At most one player exists at a time; it is only replaced or released under this object's
     * lock, through newMediaPlayer and releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    private RelativeLayout subtitleLayout;
    View rootView;

    /**
     * Inflates the layout, wires the subtitle help dialog, writes the history count into the
     * subtitle, and styles the views for the current theme, including the icon pair later used by
     * the rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * UI Layout
         */
        View view = inflater.inflate(R.layout.fragment_recent_content, container, false);

        rootView = view;

        subtitleText = (TextView) view.findViewById(lib.core.base.R.id.subtitle_text);
        subtitleLayout = (RelativeLayout) view.findViewById(alib.wordcommon.R.id.subtitle_relativelayout);
        subtitleLayout.setVisibility(View.VISIBLE);
        subtitleLayout.setOnClickListener(v -> new AlertDialog.Builder(getActivity()).setTitle(R.string.history_recent)
                .setMessage(R.string.history_subtitle).setPositiveButton(R.string.common_text_ok, (dialog, which) -> {
                })
                .setIcon(alib.wordcommon.R.drawable.main_review_icon_nor).show());

        /**
         * is_history_on 값을 읽기
         */
        int historyCount = Integer.parseInt(PrefUtil.getString("setting_is_history_on_list", "5"));
        // The preference is stored as a string; "10" gives a subtitle formatted with 10, and a
        // missing value gives 5, but a non-numeric value makes parseInt throw here.
        subtitleText.setText(String.format(getString(R.string.history_text_format), historyCount));

        // setPadding takes raw pixels, so the 150 on each side of the close text does not scale
        // with screen density.
        view.findViewById(R.id.dialog_close_button_text).setPadding(150, 0, 150, 0);

        favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_done);
        checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_blue);

        // A transparent window background leaves only this layout's own backgrounds visible.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Falls back to the blue theme name if AppState throws, so the equality checks below never
        // run on a missing theme.
        String theme = "AppTheme.Main.blue";
        try {
            theme = AppState.getInstance().getThemeName();
        } catch (Exception e) {
        }
        ThemeApplier.apply(getActivity(), theme);

        // Each named theme swaps in its own icon pair; blue and any unmatched name fall through to
        // the final branch, which restores the same pair loaded just above.
        if (theme.equals("AppTheme.Main.red")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_red);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_red);
        } else if (theme.equals("AppTheme.Main.green")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_green);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_green);
        } else if (theme.equals("AppTheme.Main.violet")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_violet);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_violet);
        } else if (theme.equals("AppTheme.Main.mint")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_mint);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_mint);
        } else if (theme.equals("AppTheme.Main.pink")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_pink);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_pink);
        } else if (theme.equals("AppTheme.Main.gold")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_gold);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_gold);
        } else if (theme.equals("AppTheme.Main.indigo")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_indigo);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_indigo);
        } else if (theme.equals("AppTheme.Main.gray")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_gray);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_gray);
        } else if (theme.equals("AppTheme.Main.blackgray")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_gray_bk);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_gray_bk);
        } else if (theme.equals("AppTheme.Main.blackmint")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_mint_bk);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_mint_bk);
        } else if (theme.equals("AppTheme.Main.blackpink")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_pink_bk);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_pink_bk);
        } else if (theme.equals("AppTheme.Main.blackgold")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_gold_bk);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_gold_bk);
        } else if (theme.equals("AppTheme.Main.blackblue")) {
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_pre_blue_bk);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_blue_bk);
        } else{
            favoriteIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_done);
            checkboxIcon = getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_pre_blue);
        }

        // The light colors are set first for every theme; the dark-theme branch below overwrites
        // the subtitle background and restyles the close button.
        view.findViewById(alib.wordcommon.R.id.subtitle_relativelayout).setBackgroundColor(Color.parseColor("#e6e6e6"));
        ((TextView) view.findViewById(lib.core.base.R.id.subtitle_text)).setTextColor(Color.parseColor("#b6b6b6"));

        // These five names are the dark themes. The same list is checked in getView and
        // toggleKnow, so a new dark theme has to be added in all three places.
        if (theme.equals("AppTheme.Main.blackgold") || theme.equals("AppTheme.Main.blackpink") || theme.equals("AppTheme.Main.blackblue") || theme.equals("AppTheme.Main.blackmint") || theme.equals("AppTheme.Main.blackgray")) {
            view.findViewById(alib.wordcommon.R.id.subtitle_relativelayout).setBackgroundColor(Color.parseColor("#646464"));
            ((TextView) view.findViewById(R.id.dialog_close_button_text)).setTextColor(Color.parseColor("#ffffff"));
            view.findViewById(com.ngcommon.R.id.dialog_close_button).setBackgroundDrawable(getResources().getDrawable(lib.core.base.R.drawable.dialog_action_left_right_button_bk));
            view.findViewById(com.ngcommon.R.id.bottom_actions_divider).setBackgroundColor(Color.parseColor("#dbdbdb"));
        } else {
            ((TextView) view.findViewById(R.id.dialog_close_button_text)).setTextColor(Color.parseColor("#24234f"));
            view.findViewById(com.ngcommon.R.id.dialog_close_button).setBackgroundDrawable(getResources().getDrawable(lib.core.base.R.drawable.dialog_action_left_right_button));
            view.findViewById(com.ngcommon.R.id.bottom_actions_divider).setBackgroundColor(Color.parseColor("#808080"));
        }

        return view;
    }

    /**
     * The saved locale is applied before the base class sets up, so strings read afterwards, such
     * as the title, come out in that language.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        /**
         * Setting 의 Locale 설정을 반영
         */
        LocaleHelper.apply(getActivity(), AppSettings.getLanguage());

        super.onActivityCreated(savedInstanceState);

        recentViews = new RecentViews(viewHelper);

        // viewHelper is used only after super.onActivityCreated has run, here and in RecentViews.
        listView = (ListView) viewHelper.find(android.R.id.list).getView();
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setScrollbarFadingEnabled(false);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // The button container is pinned below the content container, so the close button follows
        // the list instead of overlapping it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHelper.id(R.id.dialog_button_container_recent).getView()
                .getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, alib.wordcommon.R.id.wd_content_container_recent);

        viewHelper.id(android.R.id.title).text(R.string.history_recent);
        viewHelper.id(android.R.id.icon).image(alib.wordcommon.R.drawable.menu_review_icon);

        // Closing finishes the whole activity, not just this fragment.
        viewHelper.id(com.ngcommon.R.id.dialog_close_button).clicked(v -> getActivity().finish());

        // Fills the word store's bookmark rows before the first getView; getView scans those rows
        // to decide which items show the filled bookmark icon.
        reloadHistoryList();
    }

    /**
     * Called from onResume, so returning to the screen reloads the rows; the list stays hidden
     * until the load delivers its result.
     */
    public void refresh() {
        recentViews.listView.gone();
        // Loads the recent history off the UI thread, then refills the list
        AppObservable.bindFragment(this,
                Async.start(
                        () -> RecentHistory.getInstance().getItems(),
                        Schedulers.io()
                )
        ).forEach((JSONArray array) -> {
            // Clearing first makes each refresh replace the rows instead of appending a second
            // copy of the history.
            adapter.clear();
            adapter.addAll(array, SortOrder.DESC);
            updateEmptyState();
            adapter.notifyDataSetChanged();
            // With no history rows, HistoryEmptyEvent is posted so other listeners can react;
            // updateEmptyState has already shown the empty view.
            if (adapter.getCount() == 0) {
                EventBus.getInstance().post(new HistoryEmptyEvent());
            }
        });
    }

    /**
     * Exactly one of the two views is visible: a count of 0 shows only the empty view, and any
     * positive count shows only the list.
     */
    final void updateEmptyState() {
        recentViews.emptyView.visibleOrGone(adapter.getCount() == 0);
        recentViews.listView.visibleOrGone(adapter.getCount() > 0);
    }

    /**
     * Releases the current player before making a new one, so a second tap stops the first sound.
     * It is synchronized with releasePlayer so background threads and onDestroy never release or
     * replace the player halfway through.
     */
    public synchronized MediaPlayer newMediaPlayer() {
        if (mediaPlayer != null) {
            releasePlayer();
        }
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    /**
     * Safe to call when no player exists, as onDestroy may do; the field is always cleared
     * afterwards.
     */
    synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * Runs on a fresh thread because prepare() blocks while the stream loads. Any failure, whether
     * a bad URL or a network error, is only logged and plays nothing.
     */
    void playWebTts(String url) {
        Thread t = new Thread(() -> {
            try {
                MediaPlayer player = newMediaPlayer();
                // Spaces become '+' before the URL is used, so "good morning" is requested as
                // "good+morning".
                String source = url.replaceAll(" ", "+");
                Logger.log("speakWebTTS => " + source);
                player.setDataSource(source);
                player.prepare();
                player.start();
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        });
        t.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * refresh runs before super.onResume, on every return to the screen, so the list always
     * reflects the latest history.
     */
    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * Releases the player so audio does not keep playing after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Binds history rows, each a JSON object read through its "item_id", and handles row taps by
     * speaking the item.
     */
    class RecentAdapter extends JsonListAdapter implements AdapterView.OnItemClickListener {
        public RecentAdapter() {
            super("item_id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder under the holder tag id, so views are looked up once
            // per row view. Every icon and color below is set again on each bind, because a
            // recycled view still shows the last item it held.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.recent_item, null);
                convertView.setTag(com.ngcommon.R.id.holder, new RecentItemHolder(convertView));
            }

            CategoryItem catItem = null;
            String wordText = null, conciseText = null;

            RecentItemHolder holder = (RecentItemHolder) convertView.getTag(com.ngcommon.R.id.holder);
            JSONObject jsonObject = (JSONObject) getItem(position);
            int itemId = jsonObject.optInt("item_id");


            // findItem resolves the history row's id to the full item. WORD shows the word and the
            // first line of its short meaning, TOEIC the question and answer, TALK the example and
            // explanation; any other type leaves both texts null.
            catItem = getWordStore().findItem(itemId);
            if (catItem.item.itemType() == Item.ItemType.WORD) {
                WordContent content = (WordContent) catItem.item.getContent();
                wordText = content.word;
                // Only the first line is shown: a concise text of "to run\nto move fast" displays
                // "to run".
                conciseText = content.concise.split("\n")[0];
            } else if (catItem.item.itemType() == Item.ItemType.TOEIC) {
                ToeicContent content = (ToeicContent) catItem.item.getContent();
                wordText = content.question;
                conciseText = content.answer;
            } else if (catItem.item.itemType() == Item.ItemType.TALK) {
                TalkContent content = (TalkContent) catItem.item.getContent();
                wordText = content.example;
                conciseText = content.explanation;
            }

            holder.wordText.text(wordText);
            holder.conciseText.text(conciseText);
            holder.favoriteButton.image(getResources().getDrawable(alib.wordcommon.R.drawable.main_favorite_icon_nor));

            boolean isFavorite = false;
            // The item counts as bookmarked if any row in the store's history, which
            // reloadHistoryList fills from the favorite store, has the same item_id; a bookmarked
            // item gets the themed filled icon.
            for (int i = 0; i < getWordStore().history.length(); i++) {
                if (wordStore.history.optJSONObject(i).optInt("item_id") == itemId) {
                    isFavorite = true;
                    holder.favoriteButton.image(favoriteIcon);
                }
            }

            holder.removeButton.image(getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_nor));
            // A delete_flag of 0 shows the themed checkbox and any other value the plain one; the
            // dark branch below then swaps plain icons for their dark variants.
            if (catItem.item.delete_flag == 0) {
                holder.removeButton.image(checkboxIcon);
            } else {
                holder.removeButton.image(getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_nor));
            }

            String theme = "AppTheme.Main.blue";
            try {
                theme = AppState.getInstance().getThemeName();
            } catch (Exception e) {
            }

            // Dark themes use the dark row background, white text and dark plain icons, while the
            // themed icons set above stay as they are.
            if (theme.equals("AppTheme.Main.blackgold") || theme.equals("AppTheme.Main.blackpink") || theme.equals("AppTheme.Main.blackblue") || theme.equals("AppTheme.Main.blackmint") || theme.equals("AppTheme.Main.blackgray")) {
                convertView.findViewById(R.id.bookmark_holder).setBackgroundDrawable(getResources().getDrawable(lib.core.base.R.drawable.dialog_item_button_bk));

                if (!isFavorite) {
                    holder.favoriteButton.image(alib.wordcommon.R.drawable.main_favorite_icon_nor_bk);
                }
                if (catItem.item.delete_flag != 0) {
                    holder.removeButton.image(alib.wordcommon.R.drawable.main_checkbox_nor_bk);
                }

                ((TextView) convertView.findViewById(R.id.word)).setTextColor(Color.parseColor("#ffffff"));
                ((TextView) convertView.findViewById(R.id.concise)).setTextColor(Color.parseColor("#ffffff"));
            } else {
                convertView.findViewById(R.id.bookmark_holder).setBackgroundDrawable(getResources().getDrawable(lib.core.base.R.drawable.dialog_item_button));

                if (!isFavorite) {
                    holder.favoriteButton.image(alib.wordcommon.R.drawable.main_favorite_icon_nor);
                }
                if (catItem.item.delete_flag != 0) {
                    holder.removeButton.image(alib.wordcommon.R.drawable.main_checkbox_nor);
                }

                ((TextView) convertView.findViewById(R.id.word)).setTextColor(Color.parseColor("#4d4d4d"));
                ((TextView) convertView.findViewById(R.id.concise)).setTextColor(Color.parseColor("#4d4d4d"));
            }

            holder.wordText.text(wordText);
            holder.conciseText.text(conciseText);

            // Listeners are set again on every bind, so a recycled row always acts on the item it
            // now shows, not the one it showed before.
            final CategoryItem finalCatItem = catItem;
            holder.favoriteButton.clicked(e -> toggleBookmark(holder.wordText.getView(), finalCatItem, holder.favoriteButton));
            holder.removeButton.clicked(e -> toggleKnow(holder.wordText.getView(), finalCatItem, holder.removeButton));

            return convertView;
        }

        /**
         * Injector fills each annotated field with a wrapper around the view of that id inside the
         * row.
         */
        class RecentItemHolder {
            @InjectWrapper(id = R.id.word)
            public ViewWrapper wordText;
            @InjectWrapper(id = R.id.concise)
            public ViewWrapper conciseText;
            @InjectWrapper(id = R.id.favorite_button)
            public ViewWrapper favoriteButton;
            @InjectWrapper(id = R.id.remove_button)
            public ViewWrapper removeButton;

            public JSONObject itemJson = null;

            public RecentItemHolder(View view) {
                Injector.inject(view, this);
            }
        }

        /**
         * Only WORD and TALK items are spoken; a TOEIC tap does nothing. fromDialog is false, so
         * an unrecognized voice setting speaks with the US voice instead of asking.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Header views take up list positions, so their count is subtracted to get the adapter
            // index.
            JSONObject json = (JSONObject) adapter.getItem(position - listView.getHeaderViewsCount());
            if (json != null) {
                int itemId = json.optInt("item_id");
                CategoryItem cateItem = wordStore.findItem(itemId);
                if (cateItem.item.itemType() == Item.ItemType.WORD) {
                    speakWord(cateItem, false);
                } else if (cateItem.item.itemType() == Item.ItemType.TALK) {
                    speakTalk(cateItem, false);
                }
            }
        }
    }

    /**
     * Flips whether an item is marked as known, keeping the known-word store and the word store's
     * status in step and updating the row's checkbox icon.
     */
    void toggleKnow(View v, CategoryItem cateItem, ViewWrapper wv) {
        // Items in the placeholder category cannot be marked as known; the user gets a toast and
        // nothing changes.
        if (cateItem.category_id == FavoriteStore.placeholderItemId) {
            ToastUtil.show(getActivity(), alib.wordcommon.R.string.not_allow_favorite_know);
            return;
        }

        // When the current category has fewer than two items, for example a single one, the change
        // is refused so the category is not emptied.
        if (wordStore.countCategory(wordStore.getCategory()) < 2) {
            ToastUtil.show(getActivity(), alib.wordcommon.R.string.not_allow_delete_more);
            return;
        }

        final Item item = cateItem.item;
        final KnownWordStore knownStore = KnownWordStore.getInstance();
        try {
            int itemId;
            String word;
            // The lookup key is the item's key, or its display text when the key is blank; a key
            // of "  " trims to empty, so display is used.
            word = item.key.trim().length() > 0 ? item.key : item.display;
            itemId = item.id;
            int itemType = item.item_type;
            JSONObject row = knownStore.find(knownStore.getDatabase(), word, itemId, itemType);

            // An existing known row is removed, the state resets to 0 and the themed checkbox
            // comes back. Otherwise the state becomes 1, the item is added to the known store and
            // the plain icon is shown.
            if (row != null) {
                knownStore.removeItem(itemId);
                wordStore.updateStatus(item.id, 0);
                wv.image(checkboxIcon);
                ToastUtil.show(getActivity(), alib.wordcommon.R.string.know_saved);
            } else {
                wordStore.updateStatus(item.id, 1);
                knownStore.insert(knownStore.getCurrentLevel(), word, itemId, itemType);

                String theme = "AppTheme.Main.blue";
                try {
                    theme = AppState.getInstance().getThemeName();
                } catch (Exception e) {
                }

                if (theme.equals("AppTheme.Main.blackgold") || theme.equals("AppTheme.Main.blackpink") || theme.equals("AppTheme.Main.blackblue") || theme.equals("AppTheme.Main.blackmint") || theme.equals("AppTheme.Main.blackgray")) {
                    wv.image(getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_nor_bk));
                } else {
                    wv.image(getResources().getDrawable(alib.wordcommon.R.drawable.main_checkbox_nor));
                }

                ToastUtil.show(getActivity(), alib.wordcommon.R.string.know_removed);
            }
        } catch (Exception e) {
            Logger.log("saveDelete => " + e.getLocalizedMessage());
        } finally {
            // Runs even when the lookup or the update throws, so every getInstance call above is
            // matched by one release.
            KnownWordStore.release();
        }
    }

    /**
     * Adds the item to the favorite store if it is missing; in both branches the row shows the
     * filled themed icon and the saved toast. Afterwards the history rows are reloaded.
     */
    void toggleBookmark(View v, CategoryItem cateItem, ViewWrapper wv) {
        final FavoriteStore favoriteStore = FavoriteStore.getInstance();
        try {
            final Item item = cateItem.item;
            boolean isExists = false;
            String word = item.key.trim().length() > 0 ? item.key : item.display;
            JSONObject row = favoriteStore.find(favoriteStore.getDatabase(), word, item.id, item.item_type);
            if (row != null) {
                isExists = true;
            }
            // An item already bookmarked is left unchanged in the store; only its icon and toast
            // are shown again.
            if (isExists) {
                wv.image(favoriteIcon);
                ToastUtil.show(getActivity(), R.string.bookmark_saved);
            } else {
                favoriteStore.insert(favoriteStore.getCurrentLevel(), word, item.id, item.item_type);

                // The new bookmark shows the theme's filled icon, as getView shows a bookmarked row.
                wv.image(favoriteIcon);
                ToastUtil.show(getActivity(), R.string.bookmark_saved);
            }

        } catch (Exception e) {
            // Any exception here, including one from add(), is logged.
            Logger.log("toggleBookmark => " + e.getLocalizedMessage());
        } finally {
            FavoriteStore.release();
        }

        // Rereads the favorite rows so that later binds of this list see the new bookmark when
        // they scan the word store's history.
        reloadHistoryList();
    }

    /**
     * Loads the current level's favorite rows into the word store's history and rebuilds the
     * filtered copy. Exceptions are not caught here; they reach the caller after the store is
     * released.
     */
    public void reloadHistoryList() {
        final FavoriteStore store = FavoriteStore.getInstance();

        try {
            boolean isAbcMode = PrefUtil.getBoolean("setting_is_word_position_abc", false);
            // Rows are sorted by "word" when the alphabetical preference is on and by "position"
            // otherwise.
            getWordStore().history = store.query(store.getCurrentLevel(), isAbcMode ? "word" : "position");

            // The filtered list is created anew on each reload, so rows are not appended twice.
            wordStore.filtered = new JSONArray();

            // Items of type 4 are left out of the filtered list
            for (int i = 0; i < wordStore.history.length(); i++) {
                JSONObject item = wordStore.history.optJSONObject(i);
                if (item.optInt("item_type") != 4) {
                    wordStore.filtered.put(item);
                }
            }
        } finally {
            // Always releases the instance taken above, even when the query throws.
            FavoriteStore.release();
        }
    }

    /**
     * Wrappers for the list and empty views, injected from the fragment's root view and toggled by
     * refresh and updateEmptyState.
     */
    public class RecentViews {
        @InjectWrapper(id = android.R.id.list)
        ViewWrapper listView;
        @InjectWrapper(id = alib.wordcommon.R.id.bookmark_empty)
        ViewWrapper emptyView;

        public RecentViews(ViewWrapper v) {
            Injector.inject(v.getView(), this);
        }
    }

    /**
     * Speaks a WORD item, either as web TTS through the media player or as a TtsEvent posted to
     * the event bus, depending on the web TTS setting, which defaults to true.
     */
    void speakWord(CategoryItem cateItem, boolean fromDialog) {
        String word = ((WordContent) cateItem.item.getContent()).word;
        boolean isWebTts = PrefUtil.getBoolean("setting_default_web_tts", true);
        String voiceType = PrefUtil.getString("setting_voice_type",
                getString(R.string.setting_voice_type_value));

        try {
            // "usa" and "eng" pick the US or UK voice directly; any other stored value reaches the
            // default branch.
            switch (voiceType) {
                case "usa":
                    if (isWebTts) {
                        playWebTts(UsaTtsUrl.build(word.toString()));
                    } else {
                        EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.US));
                    }
                    break;
                case "eng":
                    if (isWebTts) {
                        playWebTts(UkTtsUrl.build(word.toString()));
                    } else {
                        EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.UK));
                    }
                    break;
                // With fromDialog set, an accent chooser appears; without it, the US voice is used
                // straight away.
                default:
                    if (fromDialog) {
                        String soundTitle = getString(R.string.dialog_title_select_accent);
                        String soundArray[] = getResources().getStringArray(R.array.dialog_items_sound_array);
                        ActionListDialogFragment soundSheet = ActionListDialogFragment.newInstance(
                                R.drawable.setting_sound_icon, soundTitle, soundArray,
                                BaseDialogFragment.ButtonStyle.BUTTON0, AppState.getInstance().themePair);
                        // Choice 0 speaks with the US voice, and any other index with the UK
                        // voice.
                        soundSheet.setOnActionListener(which -> {
                            switch (which) {
                                case 0:
                                    if (isWebTts) {
                                        playWebTts(UsaTtsUrl.build(word.toString()));
                                    } else {
                                        EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.US));
                                    }
                                    break;
                                default:
                                    if (isWebTts) {
                                        playWebTts(UkTtsUrl.build(word.toString()));
                                    } else {
                                        EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.UK));
                                    }
                                    break;
                            }
                        });

                        soundSheet.showDialog(getFragmentManager());
                    } else {
                        if (isWebTts) {
                            playWebTts(UsaTtsUrl.build(word.toString()));
                        } else {
                            EventBus.getInstance().post(new TtsEvent(word, TtsEvent.Language.US));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * Speaks a TALK item's example sentence, choosing the voice and the web or event path just as
     * speakWord does for words.
     */
    void speakTalk(CategoryItem cateItem, boolean fromDialog) {
        TalkContent content = (TalkContent) cateItem.item.getContent();
        boolean isWebTts = PrefUtil.getBoolean("setting_default_web_tts", true);
        String voiceType = PrefUtil.getString("setting_voice_type",
                getString(R.string.setting_voice_type_value));

        try {
            switch (voiceType) {
                case "usa":
                    if (isWebTts) {
                        playWebTts(UsaTtsUrl.build(content.example.toString()));
                    } else {
                        EventBus.getInstance().post(
                                new TtsEvent(content.example, TtsEvent.Language.US));
                    }
                    break;
                case "eng":
                    if (isWebTts) {
                        playWebTts(UkTtsUrl.build(content.example.toString()));
                    } else {
                        EventBus.getInstance().post(
                                new TtsEvent(content.example, TtsEvent.Language.UK));
                    }
                    break;
                default:
                    if (fromDialog) {
                        String soundTitle = getString(R.string.dialog_title_select_accent);
                        String soundArray[] = getResources().getStringArray(R.array.dialog_items_sound_array);
                        ActionListDialogFragment soundSheet = ActionListDialogFragment.newInstance(
                                R.drawable.setting_sound_icon, soundTitle, soundArray,
                                BaseDialogFragment.ButtonStyle.BUTTON0, AppState.getInstance().themePair);
                        soundSheet.setOnActionListener(which -> {
                            switch (which) {
                                case 0:
                                    if (isWebTts) {
                                        playWebTts(UsaTtsUrl.build(content.example.toString()));
                                    } else {
                                        EventBus.getInstance().post(
                                                new TtsEvent(content.example, TtsEvent.Language.US));
                                    }
                                    break;
                                default:
                                    if (isWebTts) {
                                        playWebTts(UkTtsUrl.build(content.example.toString()));
                                    } else {
                                        EventBus.getInstance().post(
                                                new TtsEvent(content.example, TtsEvent.Language.UK));
                                    }
                                    break;
                            }
                        });

                        soundSheet.showDialog(getFragmentManager());
                    } else {
                        if (isWebTts) {
                            playWebTts(UsaTtsUrl.build(content.example.toString()));
                        } else {
                            EventBus.getInstance().post(
                                    new TtsEvent(content.example, TtsEvent.Language.US));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * Creates the shared store lazily on first use. The alphabetical-order setting is read only at
     * that moment, and later calls reuse the same instance whatever the setting is then.
     */
    public PushMessage getWordStore() {
        if (wordStore == null) {
            boolean isAbcMode = PrefUtil.getBoolean("setting_is_word_position_abc",
                    false);
            // The store is built for the user id held by AppState, so it belongs to whoever was
            // signed in when it was first created.
            wordStore = new PushMessage(isAbcMode, AppState.getInstance().userId);
        }

        return wordStore;
    }
}
