/*
 * Check box settings row that shrinks its title text for long titles, colors the title and summary
 * for the light or dark theme, and picks a theme-numbered check box drawable through
 * ThemeManager.dispatchTheme. Binding also acts as a signal: when the row with key
 * "setting_is_word_position_abc" is bound, the static positionListener is called. Any screen that
 * set it therefore hears about each rebind of that row.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

public class RadioButtonPreference extends CheckBoxPreference {

	private Context context;
	
	/**
	 * Only this constructor swaps in the btn_check layout; the one- and two-argument constructors
	 * keep whatever layout the attributes or defaults give.
	 */
	public RadioButtonPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setLayoutResource(R.layout.btn_check);
		
	}

	public RadioButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public RadioButtonPreference(Context context) {
		super(context);
		this.context = context;
	}
	
	
	@Override
	protected void onBindView(final View view)
	{
		super.onBindView(view);
        final View checkBox = view.findViewById(android.R.id.checkbox);
        // Styling runs only when the layout has a Checkable under android.R.id.checkbox; the
        // listener check at the end runs either way.
        if (checkBox != null && checkBox instanceof Checkable)
        {
            final TextView title = (TextView)view.findViewById(android.R.id.title);
            title.getTextSize();
            // Size starts at 16dip and each later test overrides it, so the last threshold passed
            // wins: a 28-character title ends at 14, a 33-character one at 12, and anything over
            // 35 at 10.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            
            
            if(getTitle().length()>25){
            	title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);    
            }
            if(getTitle().length()>30){
            	title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            if(getTitle().length()>35){
            	title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }

            TextView summary = (TextView) view
    		.findViewById(android.R.id.summary);

    		if (ThemeManager.isDarkTheme(getContext())) {
    			title.setTextColor(getContext().getResources().getColor(
    					R.color.ntheme_setting_text_color_title_black));
    			summary.setTextColor(getContext().getResources().getColor(
    					R.color.ntheme_setting_text_color_summary_black));
    		} else {
    			title.setTextColor(getContext().getResources().getColor(
    					R.color.ntheme_setting_text_color_title_light));
    			summary.setTextColor(getContext().getResources().getColor(
    					R.color.ntheme_setting_text_color_summary_light));
    		}

            // ThemeManager chooses which callback runs for the current theme, and each callback
            // only swaps the button drawable to the selector numbered like itself. The cast to
            // CheckBox needs the view to be a CheckBox, not just Checkable.
            ThemeManager.dispatchTheme(getContext(),
					new ThemeManager.ThemeChangeListener() {

						@Override
						public void onTheme3() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_3);
						}

						@Override
						public void onTheme4() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_4);
						}

						@Override
						public void onTheme12() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_12);
						}

						@Override
						public void onTheme11() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_11);
						}

						@Override
						public void onTheme10() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_10);
						}

						@Override
						public void onTheme9() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_9);
						}

						@Override
						public void onTheme8() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_8);
						}

						@Override
						public void onTheme7() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_7);
						}

						@Override
						public void onTheme6() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_6);
						}

						@Override
						public void onTheme5() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_5);
						}

						@Override
						public void onTheme2() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_2);
						}

						@Override
						public void onTheme1() {
							((CheckBox)checkBox).setButtonDrawable(R.drawable.selector_image_custom_checkbox_ntheme_1);
						}
						
						
					});

            
            
        }
        
        // Fires on every bind of this key, not only when the value changes, and only if some code
        // has set positionListener.
        if(getKey().contentEquals("setting_is_word_position_abc") 
        		&& positionListener != null) {
        	positionListener.onPositionChanged();
        }
		
	}
	
	/**
	 * Static, so one listener is shared by every instance and stays set until replaced; the last
	 * assignment wins.
	 */
	public static PositionListener positionListener;
	
    public interface PositionListener {
    	public void onPositionChanged();
    }
    
}
