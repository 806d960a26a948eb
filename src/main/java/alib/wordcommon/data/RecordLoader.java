package alib.wordcommon.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The learn-level records: a word marked don't know (1), uncertain (2) or learned (3). Type 4 is
 * the don't-know and uncertain words together. Loaded lists are cached per type until reset or
 * refreshed.
 */
public class RecordLoader {
    private static final Map<Integer, JSONArray> cache = new HashMap<>();

    public interface Callback {
        void onLoaded(JSONArray listJson);
    }

    public interface LoadResultCallback {
        void onResult(boolean result, JSONArray jsonArray);
    }

    public interface MoveResultCallback {
        void onResult(boolean result);
    }

    public interface DeleteResultCallback {
        void onResult(boolean result);
    }

    public interface DeleteAllResultCallback {
        void onResult(boolean result);
    }

    private static SQLiteDatabase database(Context context) {
        return WordStorage.get(context).getWritableDatabase();
    }

    /** The records of a type in the order they were made, each with item_id, headword and description. */
    public static synchronized void load(Context context, int type, Callback callback) {
        JSONArray list = cache.get(type);
        if (list == null) {
            String where = type == 4 ? "type IN (1, 2)" : "type = ?";
            list = WordStorage.toJson(database(context).rawQuery("SELECT * FROM records WHERE " + where + " ORDER BY position",
                    type == 4 ? null : new String[]{String.valueOf(type)}));
            cache.put(type, list);
        }
        callback.onLoaded(list);
    }

    /** Drops the cached list of a type; the next load reads the records again. */
    public static synchronized void reset(int type) {
        cache.remove(type);
    }

    static synchronized void clearCache() {
        cache.clear();
    }

    public static void refresh(int type) {
        reset(type);
    }

    /** The record type of a learn-level flag: 1 don't know, 2 uncertain, 4 learned. */
    private static int typeOfFlag(int flag) {
        return flag == 4 ? 3 : flag;
    }

    /** The records of a learn-level flag (as {@link #load}), with whether they could be read. */
    public static void loadRecords(Context context, int flag, LoadResultCallback callback) {
        load(context, typeOfFlag(flag), list -> callback.onResult(true, list));
    }

    /** Puts the moving record between prev and next (either may be null: an end of the list). */
    public static void moveRecord(Context context, JSONObject prev, JSONObject next, JSONObject moving, MoveResultCallback callback) {
        double before = prev == null ? Double.NaN : prev.optDouble("position");
        double after = next == null ? Double.NaN : next.optDouble("position");
        double at = prev == null && next == null ? 0 : prev == null ? after - 1 : next == null ? before + 1 : (before + after) / 2;
        ContentValues values = new ContentValues();
        values.put("position", at);
        boolean moved = database(context).update("records", values, "seq = ?", new String[]{String.valueOf(getSeq(moving))}) == 1;
        clearCache();
        callback.onResult(moved);
    }

    public static void deleteRecord(Context context, int seq, DeleteResultCallback callback) {
        boolean deleted = database(context).delete("records", "seq = ?", new String[]{String.valueOf(seq)}) == 1;
        clearCache();
        callback.onResult(deleted);
    }

    public static void deleteAllRecords(Context context, int flag, DeleteAllResultCallback callback) {
        database(context).delete("records", "type = ?", new String[]{String.valueOf(typeOfFlag(flag))});
        clearCache();
        callback.onResult(true);
    }

    public static String getHeadword(JSONObject record) {
        return record.optString("headword");
    }

    public static String getDescription(JSONObject record) {
        return record.optString("description");
    }

    public static int getSeq(JSONObject record) {
        return record.optInt("seq");
    }

    /** The level recorded for a word, 0 when none. */
    public static int getLevel(Context context, int itemId) {
        return (int) android.database.DatabaseUtils.longForQuery(database(context),
                "SELECT IFNULL(MAX(type), 0) FROM records WHERE item_id = ?", new String[]{String.valueOf(itemId)});
    }

    /** Records a level for a word; the same level again removes the record. Returns the level kept (0 for none). */
    public static int record(Context context, int itemId, int level, String headword, String description) {
        SQLiteDatabase db = database(context);
        int current = getLevel(context, itemId);
        db.delete("records", "item_id = ?", new String[]{String.valueOf(itemId)});
        int kept = current == level ? 0 : level;
        if (kept != 0) {
            ContentValues values = new ContentValues();
            values.put("seq", itemId);
            values.put("item_id", itemId);
            values.put("type", kept);
            values.put("headword", headword);
            values.put("description", description);
            values.put("position", System.currentTimeMillis());
            db.insert("records", null, values);
        }
        for (int type = 1; type <= 4; type++) reset(type);
        return kept;
    }
}
