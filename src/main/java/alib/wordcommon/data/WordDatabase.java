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
import alib.wordcommon.model.content.WordContent;

/**
 * The words of the selected categories in study order, with a cursor on the current one. The
 * order is the planned one or the alphabetical one (setting_is_word_position_abc); the cursor and
 * the selection are kept by saveState.
 */
public class WordDatabase {
    public enum SortOrder { PLANNED, ABC }

    /** The level of ListDialog whose rows are the categories' own items. */
    public static final int PRIMARY_LEVEL = 0;

    /** The rows of the learn level that the result popup shows. */
    public static JSONArray levelItems;
    /** The category that stands for the bookmarks. */
    public int bookmarkCategoryId = FavoriteStore.placeholderItemId;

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
            + " WHERE 1 = 1";

    private final SharedPreferences prefs;
    private final SQLiteDatabase database;
    private final List<CategoryItem> session = new ArrayList<>();
    private final Random random = new Random();
    private Set<Category> selectedCategories;
    private int cursor;
    /** The direction of the last move: 1 forward, -1 backward, 0 none. */
    private int lastMove;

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

    /** Closes the word database file; the next openStorage opens it again (after a backup is restored into it). */
    public static void closeStorage() {
        WordStorage.closeInstance();
    }

    /** The rows of a word (one for each category that holds it) in ITEM_QUERY's columns, for the readers that take a cursor. */
    public static android.database.Cursor queryItemRows(int itemId) {
        return openStorage().rawQuery(ITEM_QUERY + " AND i.id = ? ORDER BY ci.id", new String[]{String.valueOf(itemId)});
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** Ends this handle's session; the database file stays open for the app's other users of it. */
    public void close() {
        session.clear();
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

    public WordDatabase setSelectedCategories(Set<Category> categories) {
        selectedCategories = new HashSet<>(categories);
        loadSession();
        cursor = 0;
        return this;
    }

    /** The study session over the selected categories; null when they hold no words. */
    public Object getCurrentSession() {
        return session.isEmpty() ? null : session;
    }

    public boolean isForward() {
        return lastMove > 0;
    }

    public boolean isBackward() {
        return lastMove < 0;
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
        lastMove = 1;
        return getCurrentItem();
    }

    /** Moves back; at the first word it throws and the cursor stays. */
    public CategoryItem getPreviousItem() {
        if (cursor == 0) throw new IllegalStateException("first item");
        cursor--;
        lastMove = -1;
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

    public CategoryItem getItem(int categoryId, int itemId) {
        List<CategoryItem> items = query(" AND i.id = ? ORDER BY ci.category_id = ? DESC, ci.id",
                new String[]{String.valueOf(itemId), String.valueOf(categoryId)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Three wrong answers for the quiz on a word: the first meanings (as the quiz shows them) of
     * other words of its category, each different from the word's own.
     */
    public String[] getWrongChoices(String key, int categoryId) {
        List<CategoryItem> others = query(" AND ci.category_id = ? AND i.key <> ?", new String[]{String.valueOf(categoryId), key});
        List<CategoryItem> self = query(" AND i.key = ?", new String[]{key});
        String answer = self.isEmpty() ? "" : firstMeaning(self.get(0));
        java.util.Collections.shuffle(others, random);
        List<String> choices = new ArrayList<>();
        for (CategoryItem other : others) {
            String meaning = firstMeaning(other);
            if (choices.size() < 3 && !meaning.trim().equals(answer.trim()) && !choices.contains(meaning)) choices.add(meaning);
        }
        return choices.toArray(new String[0]);
    }

    private static String firstMeaning(CategoryItem item) {
        return ((WordContent) item.item.getContent()).conciseForDisplay().split("\n")[0]
                .replaceAll("([\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468])", "");
    }

    /** The word at the given index of the given category's list; at PRIMARY_LEVEL, of the whole study order. */
    public CategoryItem getItemAt(int categoryId, int index) {
        if (categoryId == PRIMARY_LEVEL) return getPrimaryItemAt(categoryId, index);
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

    /** Marks a word (its items.delete_flag): 1 when it is known. */
    public void updateStatus(int itemId, int status) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("delete_flag", status);
        database.update("items", values, "id = ?", new String[]{String.valueOf(itemId)});
    }

    public void saveState() {
        List<String> ids = new ArrayList<>();
        for (Category category : selectedCategories) ids.add(String.valueOf(category.id));
        prefs.edit().putString("word_selected_categories", android.text.TextUtils.join(",", ids))
                .putInt("word_current_item", session.isEmpty() ? -1 : getCurrentItem().id).apply();
    }
}
