package alib.wordcommon.recent;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import alib.wordcommon.data.WordDatabase;
import lib.core.app.BaseApplication;

/**
 * The words gone through on the card today (the daily counter's records), the latest last, at
 * most as many as setting_is_history_on_list says.
 */
public class RecentHistory {
    private static final RecentHistory instance = new RecentHistory();

    public static RecentHistory getInstance() {
        return instance;
    }

    /** Rows of item_id, oldest first. */
    public JSONArray getItems() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        String limit = prefs.getString("setting_is_history_on_list", "5");
        JSONArray rows = new JSONArray();
        android.database.Cursor cursor = WordDatabase.openStorage().rawQuery("SELECT item_id FROM (SELECT item_id, MAX(rowid) AS last"
                + " FROM daily_records GROUP BY item_id ORDER BY last DESC LIMIT ?) ORDER BY last", new String[]{limit});
        try {
            while (cursor.moveToNext()) {
                rows.put(new org.json.JSONObject().put("item_id", cursor.getInt(0)));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
