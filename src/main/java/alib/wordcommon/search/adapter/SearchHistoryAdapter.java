/*
 * Array adapter of ProductData in which each row shows only the word. A tap passes that word to
 * the static callback's search with addToHistory true and page 1. Unlike a recent-search row, it
 * does not set the query text first.
 */
package alib.wordcommon.search.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import alib.wordcommon.R;
import alib.wordcommon.models.ProductData;

/** The words suggested while typing; a tap searches for the word. */
public class SearchHistoryAdapter extends ArrayAdapter<ProductData> {
    /**
     * Static and shared by every instance; while it is null, taps do nothing.
     */
    public static HistoryCallback callback;
    private final Activity activity;
    private final int layoutId;

    public interface HistoryCallback {
        void search(String query, boolean addToHistory, int pageNumber);

        String getQuery();
    }

    public SearchHistoryAdapter(Activity activity, int layoutId, FragmentManager fragmentManager) {
        super(activity, layoutId);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's old listener is replaced below, so a tap always searches the word now
        // shown.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutId, parent, false);
        ProductData data = getItem(position);
        ((TextView) row.findViewById(R.id.search_row_word)).setText(data.word);
        row.setOnClickListener(v -> {
            if (callback != null) callback.search(data.word, true, 1);
        });
        return row;
    }
}
