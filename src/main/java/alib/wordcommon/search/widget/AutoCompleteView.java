/*
 * Plain EditText subclass with no behaviour of its own; its two constructors let it be made in
 * code or inflated from XML with attributes.
 */
package alib.wordcommon.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The search drawer's text box. */
public class AutoCompleteView extends EditText {

    public AutoCompleteView(Context context) {
        super(context);
    }

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
