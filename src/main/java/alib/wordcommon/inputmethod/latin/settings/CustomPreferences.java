/*
 * Colours a plain preference row's title and summary by numbered theme. ThemeManager.dispatchTheme
 * is given twelve callbacks: odd-numbered ones delegate to onTheme1 and its "_black" colour
 * resources, and even-numbered ones delegate to onTheme2 and the "_light" resources.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomPreferences extends Preference {

	public CustomPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferences(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);

		final TextView title = (TextView) view.findViewById(android.R.id.title);
		final TextView summary = (TextView) view.findViewById(android.R.id.summary);

		ThemeManager.dispatchTheme(getContext(), new ThemeManager.ThemeChangeListener() {
			@Override
			public void onTheme1() {
				// Themes 3, 5, 7, 9 and 11 also reach this method. For example, onTheme9 simply
				// calls onTheme1.
				title.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_title_black));
				summary.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_summary_black));
			}

			@Override
			public void onTheme2() {
				// Themes 4, 6, 8, 10 and 12 also reach this method through delegation. For
				// example, onTheme10 calls onTheme2.
				title.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_title_light));
				summary.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_summary_light));
			}

			@Override
			public void onTheme3() {
				onTheme1();
			}

			@Override
			public void onTheme4() {
				onTheme2();
			}

			@Override
			public void onTheme5() {
				onTheme1();
			}

			@Override
			public void onTheme6() {
				onTheme2();
			}

			@Override
			public void onTheme7() {
				onTheme1();
			}

			@Override
			public void onTheme8() {
				onTheme2();
			}

			@Override
			public void onTheme9() {
				onTheme1();
			}

			@Override
			public void onTheme10() {
				onTheme2();
			}

			@Override
			public void onTheme11() {
				onTheme1();
			}

			@Override
			public void onTheme12() {
				onTheme2();
			}
		});
	}

}
