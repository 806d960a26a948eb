/*
 * Starts as an empty LinearLayout and gets its children only when init inflates search_footer into
 * it, so it shows nothing until init runs.
 */
package alib.wordcommon.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import alib.wordcommon.R;

/** The footer under the search drawer's recent searches. */
public class SearchFooterView extends LinearLayout {

    public SearchFooterView(Activity activity) {
        super(activity);
    }

    public void init(Activity activity) {
        // Attaches the inflated children to this view, so a second call adds a second copy.
        LayoutInflater.from(activity).inflate(R.layout.search_footer, this, true);
    }
}
