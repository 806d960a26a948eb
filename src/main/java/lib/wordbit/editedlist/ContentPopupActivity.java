package lib.wordbit.editedlist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.androidannotations.api.view.HasViews;

import java.util.ArrayList;
import java.util.List;

import alib.wordcommon.data.FavoriteStore;
import alib.wordcommon.theme.ThemeManager;
import lib.core.util.ToastUtil;
import lib.page.core.BaseActivity2;
import lib.page.core.util.EventLogger;
import lib.wordbit.AppComponent;
import lib.wordbit.R;
import lib.wordbit.data.CategoryItem2;
import lib.wordbit.data.Item2;
import lib.wordbit.data.user.EditedItems;
import lib.wordbit.databinding.ActivityContentPopupBinding;

/**
 * The words of the bookmarks or the wrong answers (extra "edit_level", an EditedItems.Level; the
 * bookmarks without it) one at a time, from the word "item_id" (the first without it). Previous and
 * next move through the list, the bookmark button adds the word in view to the bookmarks or takes it
 * out, close closes. The word shows in the container of its kind, with its learn-level buttons.
 */
public class ContentPopupActivity extends BaseActivity2 {
    protected LearnLevelButtons_ mLearnLevelButtons;
    protected WordImageSub_ mWordImageSub;
    protected WordSub_ mWordSub;
    protected TalkSub_ mTalkSub;
    protected PatternSub_ mPatternSub;

    protected LinearLayout layout_title;
    protected ImageView icon;
    protected TextView title;
    protected ImageButton button_favorite;
    protected ConstraintLayout layout_content;
    protected ScrollView scroll;
    protected LinearLayout container_word_image;
    protected LinearLayout container_word;
    protected LinearLayout container_talk;
    protected LinearLayout container_pattern;
    protected LinearLayout layout_buttons;
    protected ImageButton button_prev;
    protected ImageButton button_next;
    protected Button button_close;

    /** The title and close button, for the popups that set them. */
    protected ActivityContentPopupBinding binding;
    /** Where the popup is opened from: the start of its event names. */
    protected String action = "content_popup";

    private List<CategoryItem2> items = new ArrayList<>();
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof HasViews)) {
            // A popup that AndroidAnnotations does not wire (the review popup) is wired here, as
            // ContentPopupActivity_ wires itself once this returns.
            mLearnLevelButtons = LearnLevelButtons_.getInstance_(this, null);
            mWordImageSub = WordImageSub_.getInstance_(this, null);
            mWordSub = WordSub_.getInstance_(this, null);
            mTalkSub = TalkSub_.getInstance_(this, null);
            mPatternSub = PatternSub_.getInstance_(this, null);
            setContentView(R.layout.activity_content_popup);
            bindViews();
            initView();
        }
    }

    private void bindViews() {
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        button_favorite = findViewById(R.id.button_favorite);
        scroll = findViewById(R.id.scroll);
        container_word_image = findViewById(R.id.container_word_image);
        container_word = findViewById(R.id.container_word);
        container_talk = findViewById(R.id.container_talk);
        container_pattern = findViewById(R.id.container_pattern);
        button_prev = findViewById(R.id.button_prev);
        button_next = findViewById(R.id.button_next);
        button_close = findViewById(R.id.button_close);
        button_prev.setOnClickListener(view -> onClickButtonPrev());
        button_next.setOnClickListener(view -> onClickButtonNext());
        button_close.setOnClickListener(view -> onClickClose());
        button_favorite.setOnClickListener(this::onClickBookmarkButton);
    }

    protected void initView() {
        binding = ActivityContentPopupBinding.bind(findViewById(R.id.bg_content_popup));
        int level = getIntent().getIntExtra("edit_level", EditedItems.Level.INSTANCE.getFavoriteLevel());
        boolean wrong = level == EditedItems.Level.INSTANCE.getWrongAnswersLevel();
        title.setText(wrong ? R.string.wrong_text : R.string.favorite_text);
        icon.setImageResource(wrong ? R.drawable.menu_wronganswers_icon_copy : R.drawable.menu_bookmark_icon);
        binding.getRoot().setBackgroundColor(ThemeManager.getBackgroundColor());
        title.setTextColor(ThemeManager.getTextColor());
        ThemeManager.applyButtonTheme(button_close);
        items = EditedItems.load(level);
        int itemId = getIntent().getIntExtra("item_id", -1);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == itemId) index = i;
        }
        showItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppComponent.onActivityResumed(this);
    }

    private void showItem() {
        button_prev.setEnabled(index > 0);
        button_next.setEnabled(index < items.size() - 1);
        findViewById(R.id.text_no_item).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty()) return;
        CategoryItem2 item = items.get(index);
        Item2 content = item.getItem();
        mWordImageSub.show(container_word_image, content);
        mWordSub.show(container_word, content);
        mTalkSub.show(container_talk, content);
        mPatternSub.show(container_pattern, content);
        mLearnLevelButtons.show(findViewById(R.id.container_learn_level), item);
        scroll.scrollTo(0, 0);
        setFavoriteIcon(item);
    }

    protected void onClickButtonPrev() {
        if (index > 0) {
            index--;
            showItem();
        }
    }

    protected void onClickButtonNext() {
        if (index < items.size() - 1) {
            index++;
            showItem();
        }
    }

    protected void onClickClose() {
        close();
    }

    protected void close() {
        finish();
    }

    protected void onClickBookmarkButton(View view) {
        EventLogger.INSTANCE.sendEventLog(action + "_bookmark");
        updateFavoriteItem();
    }

    /** Reads whether the item is bookmarked, and shows it. */
    void setFavoriteIcon(CategoryItem2 item) {
        showFavoriteIcon(FavoriteStore.getInstance().contains(item.getItemId()));
    }

    /** The bookmark button of the item that opens: shown, in the item's state. */
    protected void showFavoriteIcon(boolean isBookmarked) {
        button_favorite.setVisibility(View.VISIBLE);
        selectFavoriteIcon(isBookmarked);
    }

    protected void selectFavoriteIcon(boolean isBookmarked) {
        button_favorite.setSelected(isBookmarked);
    }

    /** Adds the item in view to the bookmarks, or takes it out when it is there. */
    protected void updateFavoriteItem() {
        CategoryItem2 item = items.get(index);
        FavoriteStore store = FavoriteStore.getInstance();
        boolean bookmarked = !store.contains(item.getItemId());
        if (bookmarked) {
            store.insert(store.getCurrentLevel(), item.getItem().getKey(), item.getItemId(), item.getItem().getItemType());
        } else {
            store.removeItem(item.getItemId());
        }
        updateFavoriteIcon(bookmarked);
    }

    /** The bookmark button after a change, which a toast tells. */
    protected void updateFavoriteIcon(boolean isBookmarked) {
        selectFavoriteIcon(isBookmarked);
        ToastUtil.show(this, isBookmarked ? R.string.bookmark_saved : R.string.bookmark_delete);
    }
}
