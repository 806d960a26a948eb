package alib.wordcommon.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;


/**
 * A list of words kept by the user (favorites, wrong answers, known words). Rows are
 * {@code id, level, item_id, item_type, word, position}; a new row goes to the end of the list.
 */
public abstract class ItemStore {
    private final String table;

    ItemStore(String table) {
        this.table = table;
    }

    public SQLiteDatabase getDatabase() {
        return WordDatabase.openStorage();
    }

    public Integer getCount() {
        return (int) android.database.DatabaseUtils.queryNumEntries(getDatabase(), table);
    }

    /** At most limit rows, ordered by "word" (alphabetical) or by "position" (list order). */
    public JSONArray getItems(int limit, String sortKey) {
        String order = "word".equals(sortKey) ? "word COLLATE NOCASE" : "position";
        return WordStorage.toJson(getDatabase().rawQuery("SELECT * FROM " + table + " ORDER BY " + order + " LIMIT ?",
                new String[]{String.valueOf(limit)}));
    }

    public boolean contains(int itemId) {
        return android.database.DatabaseUtils.queryNumEntries(getDatabase(), table, "item_id = ?",
                new String[]{String.valueOf(itemId)}) > 0;
    }

    /** The list's level (folder) in use; the app keeps one. */
    public Integer getCurrentLevel() {
        return 0;
    }

    /** The rows of a level, ordered by "word" or by "position". */
    public JSONArray query(Integer level, String sortKey) {
        String order = "word".equals(sortKey) ? "word COLLATE NOCASE" : "position";
        return WordStorage.toJson(getDatabase().rawQuery("SELECT * FROM " + table + " WHERE level = ? ORDER BY " + order,
                new String[]{String.valueOf(level)}));
    }

    /** Adds the word at the end of the list; false when it is there already. */
    public boolean insert(Integer level, String word, Integer itemId, Integer itemType) {
        if (contains(itemId)) return false;
        ContentValues values = new ContentValues();
        values.put("level", level);
        values.put("item_id", itemId);
        values.put("item_type", itemType);
        values.put("word", word);
        values.put("position", android.database.DatabaseUtils.longForQuery(getDatabase(),
                "SELECT IFNULL(MAX(position), 0) + 1 FROM " + table, null));
        getDatabase().insert(table, null, values);
        return true;
    }

    /** The row of the word, or null when it is not in the list. */
    public org.json.JSONObject find(SQLiteDatabase database, String word, int itemId, int itemType) {
        JSONArray rows = WordStorage.toJson(database.rawQuery("SELECT * FROM " + table + " WHERE item_id = ? AND item_type = ?",
                new String[]{String.valueOf(itemId), String.valueOf(itemType)}));
        return rows.optJSONObject(0);
    }

    /** The rows of a level, by word or in list order. */
    public JSONArray getItems(Integer level, boolean sortByWord) {
        return query(level, sortByWord ? "word" : "position");
    }

    /** Puts the row with this id between the rows prevId and nextId (either may be null: an end of the list). */
    public void moveItem(Integer id, Integer prevId, Integer nextId) {
        Double before = prevId == null ? null : position(prevId);
        Double after = nextId == null ? null : position(nextId);
        double at = before == null && after == null ? 0 : before == null ? after - 1 : after == null ? before + 1 : (before + after) / 2;
        ContentValues values = new ContentValues();
        values.put("position", at);
        getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    private Double position(int id) {
        android.database.Cursor cursor = getDatabase().rawQuery("SELECT position FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getDouble(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void clearLevel(Integer level) {
        getDatabase().delete(table, "level = ?", new String[]{String.valueOf(level)});
    }

    /** Every row of the list. */
    public JSONArray getAllItems() {
        return WordStorage.toJson(getDatabase().rawQuery("SELECT * FROM " + table + " ORDER BY position", null));
    }

    /** Removes the given rows (by their item_id). */
    public void remove(JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) removeItem(rows.optJSONObject(i).optInt("item_id"));
    }

    public void removeItem(int itemId) {
        getDatabase().delete(table, "item_id = ?", new String[]{String.valueOf(itemId)});
    }
}
