/*
 * Rows come from ProductData items added to the ArrayAdapter. getView reuses or inflates layoutId,
 * fills the word and meaning views, and binds a click to open. open asks targetProvider for the
 * screen class at tap time. It passes the item as a Parcelable under "options" inside a Bundle,
 * sent as the "bundle" extra.
 */
package alib.wordcommon.search.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import alib.wordcommon.R;
import alib.wordcommon.models.ProductData;

/** The search results: a word with its meaning; a tap opens the word in the target screen. */
public class AutoCompleteAdapter extends ArrayAdapter<ProductData> {
    /**
     * Public and set after construction; while it is null, or while it returns null, taps do
     * nothing.
     */
    public TargetProvider targetProvider;
    private final Activity activity;
    private final int layoutId;

    public interface TargetProvider {
        Class getTargetClass();
    }

    public AutoCompleteAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old listener until the line below replaces it with one for this
        // position's item.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutId, parent, false);
        ProductData data = getItem(position);
        ((TextView) row.findViewById(R.id.search_row_word)).setText(data.word);
        ((TextView) row.findViewById(R.id.search_row_mean)).setText(data.textview_mean);
        // Each bind makes a new listener that captures this position's data.
        row.setOnClickListener(v -> open(data));
        return row;
    }

    private void open(ProductData data) {
        // Looked up on each tap, so a provider set after the rows are drawn still applies.
        Class target = targetProvider != null ? targetProvider.getTargetClass() : null;
        if (target == null) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("options", data);
        activity.startActivity(new Intent(activity, target).putExtra("bundle", bundle));
    }
}
