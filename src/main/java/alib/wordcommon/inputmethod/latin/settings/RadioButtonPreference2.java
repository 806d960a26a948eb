/*
 * Radio-style preference row that keeps its own checked flag and reports clicks to a
 * SelectionListener instead of toggling itself. A tap on the row or its button calls
 * notifySelected, and the state changes only through setChecked. setChecked stores the flag,
 * updates the bound button and calls notifyChanged, and onBindView copies the flag to the button
 * and applies the theme.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public class RadioButtonPreference2 extends Preference {
	public interface SelectionListener {
		public void onSelected(RadioButtonPreference2 pref);
	}

	private RadioButtonPreference2.SelectionListener listener;
	/**
	 * Holds the checked state across rebinds; radioButton points at whichever view was bound last.
	 */
	private boolean checked;
	private RadioButton radioButton;

	public RadioButtonPreference2(Context context) {
		// Both shorter constructors chain to the three-argument one, so every instance gets the
		// radio button widget layout.
		this(context, null);
	}

	public RadioButtonPreference2(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public RadioButtonPreference2(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWidgetLayoutResource(R.layout.radio_button_preference_widget);
	}

	/**
	 * Does nothing when no listener is set, and never changes checked itself.
	 */
	void notifySelected() {
		if (listener != null) {
			listener.onSelected(this);
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notifySelected();
		}
	};

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		radioButton = (RadioButton) view.findViewById(R.id.radio_button);
		radioButton.setChecked(checked);
		// The same listener goes on the button and on the whole row, so a tap anywhere selects.
		radioButton.setOnClickListener(clickListener);
		view.setOnClickListener(clickListener);

		final TextView title = (TextView) view
				.findViewById(android.R.id.title);
		final TextView summary = (TextView) view
				.findViewById(android.R.id.summary);

		// Themes 3, 5, 7, 9 and 11 go to onVariant1 and 4, 6, 8, 10 and 12 to onVariant2. Themes 1
		// and 2 set colors and the drawable here: the _black colors with btn_radio_bk for 1, the
		// _light colors with btn_radio_nor for 2.
		ThemeManager.dispatchTheme(getContext(),
				new ThemeManager.ThemeChangeListener() {

					@Override
					public void onTheme3() {
						onVariant1();
					}

					@Override
					public void onTheme4() {
						onVariant2();
					}

					@Override
					public void onTheme12() {
						onVariant2();
					}

					@Override
					public void onTheme11() {
						onVariant1();
					}

					@Override
					public void onTheme10() {
						onVariant2();
					}

					@Override
					public void onTheme9() {
						onVariant1();
					}

					@Override
					public void onTheme8() {
						onVariant2();
					}

					@Override
					public void onTheme7() {
						onVariant1();
					}

					@Override
					public void onTheme6() {
						onVariant2();
					}

					@Override
					public void onTheme5() {
						onVariant1();
					}

					@Override
					public void onTheme2() {
						title.setTextColor(getContext().getResources()
								.getColor(R.color.ntheme_setting_text_color_title_light));
						summary.setTextColor(getContext().getResources()
								.getColor(R.color.ntheme_setting_text_color_summary_light));
						radioButton.setButtonDrawable(R.drawable.btn_radio_nor);
					}

					@Override
					public void onTheme1() {
						title.setTextColor(getContext().getResources()
								.getColor(R.color.ntheme_setting_text_color_title_black));
						summary.setTextColor(getContext().getResources()
								.getColor(R.color.ntheme_setting_text_color_summary_black));
						radioButton.setButtonDrawable(R.drawable.btn_radio_bk);
					}
				});

	}

	public void setChecked(boolean checked) {
		// Setting the same value again causes no rebind. Before the first bind radioButton is
		// null, so only the field changes until onBindView applies it.
		if (checked != this.checked) {
			this.checked = checked;
			if (radioButton != null) {
				radioButton.setChecked(checked);
			}
			notifyChanged();
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
}
