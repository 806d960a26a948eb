/*
 * Shows one title label inside a header whose background and text colour follow the dark or light
 * theme. setUp inflates the layout, builds the holder, applies the font and sets the text;
 * refreshTheme and applyTheme must be called only after that, because they use the holder and the
 * context it stores.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.ViewUtils;

public class WLLayoutTextViewContentHeader extends LinearLayout {
    
    private Context context;
    private View rootView;
    public HeaderHolder holder;
    
    public WLLayoutTextViewContentHeader(Context context) {
        this(context, null);
    }
    
    public WLLayoutTextViewContentHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WLLayoutTextViewContentHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setUp(Context context, String setText) {
        this.context = context;
        // Unlike the slider classes, this inflates with the given context rather than the
        // application context, and sizes the root to wrap its content.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_textview_content_header, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        this.rootView = rootView;
        addView(this.rootView);
        
        holder = new HeaderHolder(this.rootView);
        
        holder.titleText.setText(setText);
    }
    
    /**
     * Reads the current dark flag through the context stored by setUp and reapplies the matching
     * style.
     */
    public void refreshTheme() {
        applyTheme(ThemeManager.isDarkTheme(context));
    }
    
    /**
     * true selects the black background with #9b9b9b text; false selects the light background with
     * the darker #4a4a4a text.
     */
    public void applyTheme(boolean isBlack) {
        if (isBlack) {
            holder.container.setBackgroundResource(R.drawable.selector_background_textview_contentheader_black);
            holder.titleText.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            holder.container.setBackgroundResource(R.drawable.selector_background_textview_contentheader_light);
            holder.titleText.setTextColor(Color.parseColor("#4a4a4a"));
        }        
    }
    
    class HeaderHolder {
        RelativeLayout container;
        TextView titleText;

        public HeaderHolder(View rootView) {
            container = (RelativeLayout) rootView.findViewById(R.id.holder);
            titleText = (TextView) rootView.findViewById(R.id.textview_content_header_base);
            // Uses the outer context field, which setUp assigns before creating this holder.
            ViewUtils.setFont(context, titleText, "font/Quicksand-Bold.ttf");
        }

    }
}
