package lib.wordbit.editedlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import alib.wordcommon.theme.ThemeManager;
import lib.wordbit.data.Item2;

/**
 * A part of the item popup that shows an item of its kind in its container: the item's texts, the
 * first one large, one line each; the container is hidden for an item of another kind.
 */
abstract class ItemSub {
    private final Context context;

    ItemSub(Context context) {
        this.context = context;
    }

    abstract Item2.ContentType kind();

    /** The texts of the item, the heading first; empty ones are left out. */
    abstract String[] texts(Item2 item);

    void show(LinearLayout container, Item2 item) {
        container.removeAllViews();
        boolean mine = item.getContentType() == kind();
        container.setVisibility(mine ? View.VISIBLE : View.GONE);
        if (!mine) return;
        for (String text : texts(item)) {
            if (TextUtils.isEmpty(text)) continue;
            boolean heading = container.getChildCount() == 0;
            TextView line = new TextView(context);
            line.setText(text);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, heading ? 26 : 16);
            line.setTextColor(heading ? ThemeManager.getTextColor() : ThemeManager.getSummaryTextColor());
            line.setPadding(0, heading ? 12 : 6, 0, 0);
            container.addView(line);
        }
    }
}
