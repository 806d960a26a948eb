package lib.core.adapter;

import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over JSON rows; each row's id is its value under keyField. Subclasses draw the rows. */
public abstract class JsonListAdapter extends BaseAdapter {
    private final String keyField;
    private final List<JSONObject> rows = new ArrayList<>();

    public JsonListAdapter(String keyField) {
        this.keyField = keyField;
    }

    public void clear() {
        rows.clear();
    }

    /** Adds the rows in the array's order (ASC) or in reverse (DESC). */
    public void addAll(JSONArray array, SortOrder order) {
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.optJSONObject(order == SortOrder.DESC ? array.length() - 1 - i : i));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).optLong(keyField);
    }
}
