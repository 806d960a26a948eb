/*
 * Counts studied words per date in the daily_records table: add appends one row per call, count
 * sums the counts of one date, and reset deletes every row.
 */
package alib.wordcommon.helper;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import alib.wordcommon.data.WordDatabase;

/** The daily study counter: how many words were gone through on each date (yyyy-MM-dd). */
public class DailyRecord {
    private static final DailyRecord instance = new DailyRecord();

    public static DailyRecord getInstance() {
        return instance;
    }

    /**
     * Every call inserts a new row, even for a repeated item and date, so count adds them all.
     */
    public void add(String date, int count, int itemId) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("item_id", itemId);
        values.put("count", count);
        WordDatabase.openStorage().insert("daily_records", null, values);
    }

    public int count(String date) {
        // IFNULL turns the NULL sum of a date with no rows into 0.
        return (int) DatabaseUtils.longForQuery(WordDatabase.openStorage(), "SELECT IFNULL(SUM(count), 0) FROM daily_records WHERE date = ?",
                new String[]{date});
    }

    public void reset() {
        WordDatabase.openStorage().delete("daily_records", null, null);
    }
}
