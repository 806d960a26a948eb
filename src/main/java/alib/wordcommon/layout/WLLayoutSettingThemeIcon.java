/*
 * Shows a small theme preview made of two circle views whose backgrounds switch to a drawable pair
 * chosen by a theme name. The constructors only create the empty container, and init inflates the
 * icon layout and caches both circles. applyTheme must be called after init, since it uses the
 * cached circles.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WLLayoutSettingThemeIcon extends LinearLayout {
    /**
     * Caches the two circle containers once after inflation; circleLeft takes the theme's
     * background drawable and circleRight takes its foreground drawable.
     */
    class ThemeIconViews {
        
        RelativeLayout circleLeft, circleRight;
        
        public ThemeIconViews(View view) {
            circleLeft = (RelativeLayout) view.findViewById(R.id.layout_circle_left);
            circleRight = (RelativeLayout) view.findViewById(R.id.layout_circle_right);
        }
    }
    
    
    private View contentView;
    private ThemeIconViews views;
    private Context context;
    
    public WLLayoutSettingThemeIcon(Context context) {
        this(context, null);
    }
    
    public WLLayoutSettingThemeIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WLLayoutSettingThemeIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * Must run before applyTheme, which dereferences views; unlike the quiz panel, inflation here
     * uses the supplied context directly.
     */
    public void init(Context context) {
        this.context = context;
        
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // The layout is inflated without a parent, so WRAP_CONTENT params are set explicitly and
        // the icon keeps its own size inside this view.
        RelativeLayout layoutContent = (RelativeLayout) inflater.inflate(R.layout.layout_ntheme_icon, null, false);
        layoutContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView = layoutContent;
        this.addView(contentView);
        
        views = new ThemeIconViews(contentView);
    }
    
    /**
     * Accepts exact names from ntheme_1 through ntheme_12. Because contentEquals compares the
     * whole string, ntheme_1 does not match ntheme_10. Any other name leaves both backgrounds as
     * they were, and a null theme throws a NullPointerException on the first comparison.
     */
    public void applyTheme(String theme) {
        // Each branch sets the background and foreground drawables that carry the same theme
        // number; for example, ntheme_3 gives theme3_background to the left circle and
        // theme3_foreground to the right circle.
        if (theme.contentEquals("ntheme_1")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme1_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme1_foreground);
            
        } else if (theme.contentEquals("ntheme_2")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme2_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme2_foreground);
            
        } else if (theme.contentEquals("ntheme_3")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme3_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme3_foreground);
            
        } else if (theme.contentEquals("ntheme_4")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme4_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme4_foreground);
            
        } else if (theme.contentEquals("ntheme_5")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme5_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme5_foreground);
            
        } else if (theme.contentEquals("ntheme_6")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme6_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme6_foreground);
            
        } else if (theme.contentEquals("ntheme_7")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme7_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme7_foreground);
            
        } else if (theme.contentEquals("ntheme_8")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme8_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme8_foreground);
            
        } else if (theme.contentEquals("ntheme_9")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme9_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme9_foreground);
            
        } else if (theme.contentEquals("ntheme_10")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme10_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme10_foreground);
            
        } else if (theme.contentEquals("ntheme_11")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme11_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme11_foreground);
            
        } else if (theme.contentEquals("ntheme_12")) {
            views.circleLeft.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme12_background);
            views.circleRight.setBackgroundResource(R.drawable.setting_colortheme_cell_icon_theme12_foreground);
            
        }
    }
}
