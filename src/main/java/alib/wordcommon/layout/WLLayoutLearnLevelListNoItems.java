/*
 * Shows a single themed placeholder cell for an empty learn-level list. bind inflates the cell,
 * wraps its views in NoItemsHolder and applies dark or light colors right away. Unlike the sibling
 * layouts, the theme call is private, so the caller has nothing more to invoke.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WLLayoutLearnLevelListNoItems extends LinearLayout {
    private Activity activity;
    private NoItemsHolder views;
    private View rootView;

    public WLLayoutLearnLevelListNoItems(Context context) {
        this(context, null);
    }

    public WLLayoutLearnLevelListNoItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutLearnLevelListNoItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the activity for the theme check. The root is inflated without a parent, which drops
     * its XML params, so it is given MATCH_PARENT in both directions.
     */
    public void bind(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.cell_learnlevellist_no_items, null, false);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.rootView = rootView;
        this.addView(this.rootView);

        views = new NoItemsHolder(this.rootView);

        applyTheme();
    }

    /**
     * Called only from bind. Each branch sets the cell background selector, the text color and the
     * underline color together, so all three match one theme.
     */
    private void applyTheme() {
        if (ThemeManager.isDarkTheme(activity)) {
            views.container.setBackgroundResource(R.drawable.selector_cell_background_black);
            views.textContent.setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
            views.underline.setBackgroundColor(getResources().getColor(R.color.dialog_cell_underline_black));
        } else {
            views.container.setBackgroundResource(R.drawable.selector_cell_background_light);
            views.textContent.setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));
            views.underline.setBackgroundColor(getResources().getColor(R.color.dialog_cell_underline_light));
        }
    }

    /**
     * Looks up the container, content text and underline once by id; an id the layout lacks leaves
     * its field null.
     */
    class NoItemsHolder {
        public LinearLayout container;
        public TextView textContent;
        public FrameLayout underline;

        NoItemsHolder(View rootView) {
            container = (LinearLayout) rootView.findViewById(R.id.container_cell);
            textContent = (TextView) rootView.findViewById(R.id.textview_content);
            underline = (FrameLayout) rootView.findViewById(R.id.underline);
        }
    }
}
