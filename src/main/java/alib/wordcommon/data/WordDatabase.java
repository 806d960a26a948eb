package alib.wordcommon.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import alib.wordcommon.model.Category;
import lib.core.app.BaseApplication;
import alib.wordcommon.model.CategoryItem;

/**
 * The words of the selected categories in study order, with a cursor on the current one. The
 * order is the planned one or the alphabetical one (setting_is_word_position_abc); the cursor and
 * the selection are kept by saveState.
 */
public class WordDatabase {
    public enum SortOrder { PLANNED, ABC }

    /** The level of ListDialog whose rows are the categories' own items. */
    public static final int PRIMARY_LEVEL = 0;

    public JSONArray favoriteItems;
    public JSONArray favoriteWordItems;
    public JSONArray wrongAnswerItems;

    static final String ITEM_QUERY = "SELECT ci.id AS categories_items_id, ci.category_id AS categories_items_category_id,"
            + " ci.category_mask AS categories_items_category_mask, ci.item_id AS categories_items_item_id,"
            + " ci.position AS categories_items_position, ci.position_in_category AS categories_items_position_in_category,"
            + " ci.position_abc AS categories_items_position_abc,"
            + " ci.position_abc_in_category AS categories_items_position_abc_in_category,"
            + " i.id AS items_id, i.item_type AS items_item_type, i.key AS items_key, i.display AS items_display,"
            + " i.content_data AS items_content_data, i.frequency AS items_frequency, i.delete_flag AS items_delete_flag,"
            + " i.main_image AS items_main_image, c.id AS categories_id, c.mask AS categories_mask,"
            + " c.title AS categories_title, c.abbreviation AS categories_abbreviation, c.position AS categories_position,"
            + " c.item_type AS categories_item_type, c.item_count AS categories_item_count"
            + " FROM categories_items ci JOIN items i ON i.id = ci.item_id JOIN categories c ON c.id = ci.category_id"
            + " WHERE i.delete_flag = 0";

    private final SharedPreferences prefs;
    private final SQLiteDatabase database;
    private final List<CategoryItem> session = new ArrayList<>();
    private final Random random = new Random();
    private Set<Category> selectedCategories;
    private int cursor;

    public WordDatabase(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        database = WordStorage.get(context).getWritableDatabase();
        selectedCategories = new HashSet<>();
        String saved = prefs.getString("word_selected_categories", "");
        for (Category category : getDefaultCategories()) {
            if (saved.isEmpty() || ("," + saved + ",").contains("," + category.id + ",")) selectedCategories.add(category);
        }
        loadSession();
        int savedId = prefs.getInt("word_current_item", -1);
        for (int i = 0; i < session.size(); i++) {
            if (session.get(i).id == savedId) cursor = i;
        }
    }

    /** The open word database file, for the stores that take no context. */
    public static SQLiteDatabase openStorage() {
        return WordStorage.get(BaseApplication.getInstance()).getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
    }

    /** Every category of the word data. */
    public Set<Category> getDefaultCategories() {
        Set<Category> categories = new HashSet<>();
        JSONArray rows = WordStorage.toJson(database.rawQuery("SELECT * FROM categories ORDER BY position", null));
        for (int i = 0; i < rows.length(); i++) categories.add(Category.fromJson(rows.optJSONObject(i)));
        return categories;
    }

    public Set<Category> getSelectedCategories() {
        return selectedCategories;
    }

    public void setSelectedCategories(Set<Category> categories) {
        selectedCategories = new HashSet<>(categories);
        loadSession();
        cursor = 0;
    }

    public SortOrder getSortOrder() {
        return prefs.getBoolean("setting_is_word_position_abc", false) ? SortOrder.ABC : SortOrder.PLANNED;
    }

    private void loadSession() {
        session.clear();
        List<String> ids = new ArrayList<>();
        for (Category category : selectedCategories) ids.add(String.valueOf(category.id));
        String order = getSortOrder() == SortOrder.ABC ? "ci.position_abc" : "c.position, ci.position_in_category";
        String placeholders = android.text.TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?"));
        session.addAll(query(" AND ci.category_id IN (" + placeholders + ") ORDER BY " + order, ids.toArray(new String[0])));
    }

    private List<CategoryItem> query(String where, String[] args) {
        JSONArray rows = WordStorage.toJson(database.rawQuery(ITEM_QUERY + where, args));
        List<CategoryItem> items = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            items.add(CategoryItem.fromJson(rows.optJSONObject(i)));
        }
        return items;
    }

    public CategoryItem getCurrentItem() {
        if (session.isEmpty()) throw new IllegalStateException("no words in the selected categories");
        return session.get(cursor);
    }

    /** Moves forward; at the last word it throws and the cursor stays. */
    public CategoryItem getNextItem() {
        if (cursor + 1 >= session.size()) throw new IllegalStateException("last item");
        cursor++;
        return getCurrentItem();
    }

    /** Moves back; at the first word it throws and the cursor stays. */
    public CategoryItem getPreviousItem() {
        if (cursor == 0) throw new IllegalStateException("first item");
        cursor--;
        return getCurrentItem();
    }

    /** This database with its cursor moved to a random word. */
    public Object getRandomSource() {
        if (!session.isEmpty()) cursor = random.nextInt(session.size());
        return this;
    }

    /** True while words remain after the current one. */
    public boolean hasRepeatItems() {
        return cursor + 1 < session.size();
    }

    public void setCurrentItem(CategoryItem item) {
        for (int i = 0; i < session.size(); i++) {
            if (session.get(i).id == item.id) cursor = i;
        }
    }

    public CategoryItem getItemById(int itemId) {
        List<CategoryItem> items = query(" AND i.id = ? ORDER BY ci.id", new String[]{String.valueOf(itemId)});
        return items.isEmpty() ? null : items.get(0);
    }

    /** The word at the given index of the given category's list. */
    public CategoryItem getItemAt(int categoryId, int index) {
        String order = getSortOrder() == SortOrder.ABC ? "ci.position_abc_in_category" : "ci.position_in_category";
        List<CategoryItem> items = query(" AND ci.category_id = ? ORDER BY " + order, new String[]{String.valueOf(categoryId)});
        return items.get(index);
    }

    /** How many words the study order holds. */
    public int getItemCount() {
        return session.size();
    }

    /** The word at the given index of the whole study order. */
    public CategoryItem getPrimaryItemAt(int level, int index) {
        return session.get(index);
    }

    public void saveState() {
        List<String> ids = new ArrayList<>();
        for (Category category : selectedCategories) ids.add(String.valueOf(category.id));
        prefs.edit().putString("word_selected_categories", android.text.TextUtils.join(",", ids))
                .putInt("word_current_item", session.isEmpty() ? -1 : getCurrentItem().id).apply();
    }
}
