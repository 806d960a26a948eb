/*
 * Keeps typed search queries in a search_history table inside the shared word database and serves
 * them to a Loader. addHistory and clearHistory write through database() and then call changed(),
 * which tells the loader last made by createLoader to load again. That loader reruns the query,
 * newest first, on a background thread, so writes made before createLoader are seen only at its
 * first load.
 */
package alib.wordcommon.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import alib.wordcommon.data.WordDatabase;

/** The search history: each query once, the latest first, and a loader that follows its changes. */
public class SearchHistoryManager {
    private final Activity activity;
    private HistoryLoader loader;

    public SearchHistoryManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The table is created on every use if it is absent, because WordStorage.onCreate does not
     * make it and a restored file may lack it.
     */
    private static SQLiteDatabase database() {
        SQLiteDatabase db = WordDatabase.openStorage();
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT UNIQUE, time INTEGER)");
        return db;
    }

    public void addHistory(String query) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("time", System.currentTimeMillis());
        // query is UNIQUE, so CONFLICT_REPLACE deletes the old row and inserts a fresh one with
        // the new time and a new _id; a repeated query moves to the top instead of adding a second
        // row.
        database().insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changed();
    }

    public void clearHistory() {
        database().delete("search_history", null, null);
        changed();
    }

    private void changed() {
        // Before createLoader there is no loader to notify.
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    public Loader<Cursor> createLoader() {
        loader = new HistoryLoader(activity);
        return loader;
    }

    private static class HistoryLoader extends AsyncTaskLoader<Cursor> {
        HistoryLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = database().rawQuery("SELECT _id, query FROM search_history ORDER BY time DESC", null);
            // getCount makes the cursor fill its window here on the background thread rather than
            // later on the main thread.
            cursor.getCount();
            return cursor;
        }
    }
}
