/*
 * Styles a preference category header: on bind it looks up the header's container and title, sets
 * the title font, and applies colours chosen by the dark-theme check and themeVariant.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ngcommon.base.ViewUtils;

public class PreferenceCategoryCustom extends PreferenceCategory {

	private TextView titleView;
	private LinearLayout settingContainer;
	/**
	 * A value of 1 selects the alternate background; any other value, including the default 0,
	 * uses the standard one. Set this before binding, or call applyThemeColors again after
	 * changing it.
	 */
	public int themeVariant;

	public PreferenceCategoryCustom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PreferenceCategoryCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceCategoryCustom(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Both views are stored so that applyThemeColors can recolour them later. That method
		// needs this binding to have run first, since the fields are null until then.
		settingContainer = (LinearLayout) view.findViewById(R.id.setting_category);
		titleView = (TextView) view.findViewById(android.R.id.title);
		ViewUtils.setFont(getContext(), titleView, "font/Quicksand-Bold.ttf");
		applyThemeColors();
	}

	/**
	 * The title colour depends only on dark versus light, while the container background depends
	 * on both that and themeVariant, giving four possible backgrounds.
	 */
	public void applyThemeColors() {
		if (ThemeManager.isDarkTheme(getContext())) {
			titleView.setTextColor(Color.parseColor("#7e7e7e"));
			if (themeVariant == 1) {
				settingContainer.setBackgroundColor(Color.parseColor("#212121"));
			} else {
				settingContainer.setBackgroundColor(Color.parseColor("#353535"));
			}
		} else {
			titleView.setTextColor(Color.parseColor("#4a4a4a"));
			if (themeVariant == 1) {
				settingContainer.setBackgroundColor(Color.parseColor("#f5f5f5"));
			} else {
				settingContainer.setBackgroundColor(Color.parseColor("#e7e7e7"));
			}
		}
	}
}
