/*
 * Shows the bookmark or wrong-answer words of the level chosen by the intent and lets them be
 * edited. `initView` loads the words into `items`, and the adapter draws each row straight from
 * that list. While editing, a row's remove button moves its word from `items` to `removed`,
 * touching only memory. OK then deletes each removed word's id from the level's store, Cancel
 * reloads `items` from the store, and Delete all, once confirmed, empties the store and both
 * lists. Every mode change goes through `setEditing`, which sets the buttons and rebinds all rows.
 */
package lib.wordbit.editedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alib.wordcommon.data.ItemStore;
import alib.wordcommon.theme.ThemeManager;
import lib.page.core.BaseActivity2;
import lib.wordbit.AppComponent;
import lib.wordbit.R;
import lib.wordbit.data.CategoryItem2;
import lib.wordbit.data.user.EditedItems;
import lib.wordbit.popup.Popup;

/**
 * The bookmarks or the wrong answers (extra "edit_level", an EditedItems.Level), as the main app
 * keeps them. Edit gives each word a remove button; OK then deletes the removed words and Cancel
 * brings them back. Delete all, offered while editing, empties the list once confirmed. OK outside
 * editing closes the screen.
 */
public class EditedListActivity extends BaseActivity2 {
    /**
     * These views must be set before `initView` runs, as it uses them at once.
     */
    protected LinearLayout bg_edited_content_list;
    protected RelativeLayout header;
    protected ImageButton button_delete_all;
    protected ImageView icon_header;
    protected TextView title_header;
    protected LinearLayout item_no_item;
    protected RecyclerView list_content;
    protected LinearLayout layout_buttons;
    protected Button button_cancel;
    protected Button button_edit;
    protected Button button_ok;

    private final List<CategoryItem2> items = new ArrayList<>();
    /**
     * Holds words taken out while editing that are still in the store. It is emptied on OK, Cancel
     * and Delete all, so it never outlives one editing session.
     */
    private final List<CategoryItem2> removed = new ArrayList<>();
    private final WordAdapter adapter = new WordAdapter();
    private int level;
    private boolean editing;

    /**
     * `level` is read first because `isWrongAnswers` and the store choice depend on it.
     * `setEditing(false)` comes last so the edit button reflects whether any word loaded.
     */
    protected void initView() {
        level = getIntent().getIntExtra("edit_level", EditedItems.Level.INSTANCE.getFavoriteLevel());
        boolean wrong = isWrongAnswers();
        title_header.setText(wrong ? R.string.wrong_text : R.string.favorite_text);
        icon_header.setImageResource(wrong ? R.drawable.menu_wronganswers_icon_copy : R.drawable.menu_bookmark_icon);
        bg_edited_content_list.setBackgroundColor(ThemeManager.getBackgroundColor());
        title_header.setTextColor(ThemeManager.getTextColor());
        list_content.setLayoutManager(new LinearLayoutManager(this));
        list_content.setAdapter(adapter);
        items.addAll(EditedItems.load(level));
        setEditing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppComponent.onActivityResumed(this);
    }

    private boolean isWrongAnswers() {
        return level == EditedItems.Level.INSTANCE.getWrongAnswersLevel();
    }

    protected void onClickButtonEdit() {
        setEditing(true);
    }

    /** Leaves editing with the list as it is stored: the removed words come back. */
    protected void onClickButtonCancel() {
        // Reloading, rather than re-adding the removed words, restores the store's own order. For
        // example, removing the first of three words and cancelling puts it back first.
        items.clear();
        items.addAll(EditedItems.load(level));
        removed.clear();
        setEditing(false);
    }

    /** While editing, deletes the removed words from the list and leaves editing; else closes the screen. */
    protected void onClickButtonOk() {
        if (!editing) {
            finish();
            return;
        }
        // Only here do removals reach the store: removing two words and pressing OK calls
        // `removeItem` twice, once per id.
        ItemStore store = EditedItems.storeOf(level);
        for (CategoryItem2 item : removed) {
            store.removeItem(item.getItemId());
        }
        removed.clear();
        setEditing(false);
    }

    protected void onClickButtonDeleteAll() {
        boolean wrong = isWrongAnswers();
        Popup.INSTANCE.showConfirm(R.drawable.list_delete_all_icon,
                wrong ? R.string.setting_reset_all_wrong_dialog_title : R.string.setting_reset_all_favorite_dialog_title,
                wrong ? R.string.setting_reset_all_wrong_dialog_description : R.string.setting_reset_all_favorite_dialog_description,
                () -> {
                    // Runs only once the confirm popup is accepted. The store is emptied as a
                    // whole, and `items` and `removed` are cleared to match before editing ends.
                    ItemStore store = EditedItems.storeOf(level);
                    store.remove(store.getAllItems());
                    items.clear();
                    removed.clear();
                    setEditing(false);
                });
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        // Edit stays hidden while editing and whenever the list is empty, so after Delete all only
        // OK is offered.
        button_edit.setVisibility(editing || items.isEmpty() ? View.GONE : View.VISIBLE);
        button_cancel.setVisibility(editing ? View.VISIBLE : View.GONE);
        button_delete_all.setVisibility(editing ? View.VISIBLE : View.GONE);
        showEmpty();
        // Every row is rebound so each remove button shows or hides with the new editing state.
        adapter.notifyDataSetChanged();
    }

    private void showEmpty() {
        item_no_item.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The list's words; while editing, each row's remove button takes the word out of the list shown. */
    private class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.cell_learnlevellist, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView word = holder.itemView.findViewById(R.id.textview_checked_content);
            word.setText(items.get(position).getItem().getWord());
            View remove = holder.itemView.findViewById(R.id.dslv_click_remove);
            remove.setVisibility(editing ? View.VISIBLE : View.GONE);
            remove.setOnClickListener(view -> {
                // The holder's current position is read at click time, since earlier removals
                // shift the rows. `NO_POSITION` means the row is being laid out again, and then
                // nothing is removed.
                int at = holder.getBindingAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                removed.add(items.remove(at));
                notifyDataSetChanged();
                // Runs after the removal so that taking out the last word shows the no-item view
                // at once.
                showEmpty();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
