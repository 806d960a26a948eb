/*
 * Cursor-backed list. newView inflates activity_search_recent_row, and bindView reads the "query"
 * column and wires a tap. The tap first puts the text into the search box through setQuery, then
 * runs search for page 1 with addToHistory false. The callback is a static field shared by every
 * instance, so whichever screen set it last receives the taps.
 */
package alib.wordcommon.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alib.wordcommon.R;
import alib.wordcommon.db.SearchHistoryManager;

/** The recent searches; a tap searches again. */
public class RecentSearchAdapter extends CursorAdapter {
    /**
     * Static, so it outlives any one adapter; while it is null, taps are ignored.
     */
    public static RecentCallback callback;

    public interface RecentCallback {
        void search(String query, boolean addToHistory, int pageNumber);

        void setQuery(String query);

        Spannable getText();
    }

    public RecentSearchAdapter(Activity activity, Cursor cursor, int flags, SearchHistoryManager historyManager) {
        super(activity, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_search_recent_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws if the cursor has no "query" column.
        String query = cursor.getString(cursor.getColumnIndexOrThrow("query"));
        ((TextView) view.findViewById(R.id.search_row_word)).setText(query);
        view.setOnClickListener(v -> {
            if (callback != null) {
                callback.setQuery(query);
                // Page 1 with addToHistory false: the query is rerun but not added to the history
                // again.
                callback.search(query, false, 1);
            }
        });
    }
}
