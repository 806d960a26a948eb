/*
 * Shows a theme-picker dialog for a list preference. onPrepareDialogBuilder copies the
 * preference's entries and values into static arrays, inflates a custom frame with its own title
 * bar, list and Cancel/OK buttons, and hands it to the builder; showDialog then centres and sizes
 * the window. ThemeAdapter reads the stored theme key from default shared preferences to find the
 * starting row, draws one radio row per entry with a preview icon, and writes a tapped row into
 * selectedIndex. The OK handler reads selectedIndex to save the value and notify the static
 * listener, so the adapter and the button share that field.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.theme.ThemeManager;
import alib.common.util.ScreenUtils;
import alib.wordcommon.layout.WLLayoutSettingThemeIcon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomListPreferenceTheme extends ListPreference {
	/**
	 * Static, so one listener is shared by every instance. It must be assigned before OK is
	 * pressed, because the OK handler calls it after saving.
	 */
	public static ThemeListener listener;
	/**
	 * Static copies that are refreshed on every onPrepareDialogBuilder call. ThemeAdapter indexes
	 * both arrays by row position, so they must hold the same number of items.
	 */
	private static CharSequence[] entries;
	static CharSequence[] entryValues;
	/**
	 * Row of the current choice. It stays -1 until a ThemeAdapter finds the stored value among
	 * entryValues or a radio row is tapped.
	 */
	int selectedIndex = -1;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private ThemeAdapter adapter = null, previewAdapter;
	private CharSequence dialogTitle;
	private WebView categoryWebView;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Cleared at the start of every dialog build and iterated by onItemClick.
	 */
	private ArrayList<RadioButton> radioButtons;
	
	public CustomListPreferenceTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		radioButtons = new ArrayList<RadioButton>();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefsEditor = prefs.edit();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView title = (TextView) view.findViewById(android.R.id.title);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);

		if (ThemeManager.isDarkTheme(getContext())) {
			title.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_title_black));
			summary.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_summary_black));
		} else {
			title.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_title_light));
			summary.setTextColor(getContext().getResources().getColor(R.color.ntheme_setting_text_color_summary_light));
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setLayout(ScreenUtils.dpToPx(context, 290), ScreenUtils.dpToPx(context, 500));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		entries = getEntries();
		entryValues = getEntryValues();
		// The builder's own title and buttons are removed so that the custom title bar and
		// Cancel/OK views in rootView are the ones shown.
		builder.setNegativeButton(null, null);
		builder.setTitle(null);

		builder.setPositiveButton(null, null);
		radioButtons.clear();

		// This check must come before any ThemeAdapter is built, because its constructor and
		// getView index entryValues and entries by the same position.
		if (entries == null || entryValues == null || entries.length != entryValues.length) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		// Building this adapter also sets selectedIndex from the stored theme. The list adapter
		// built below repeats the same lookup.
		previewAdapter = new ThemeAdapter(context);
		View rootView = View.inflate(getContext(), R.layout.dialog_frame_button2, null);
		rootView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView iconImageView = (ImageView) rootView.findViewById(android.R.id.icon);
        iconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_theme_icon));
		categoryWebView = (WebView) rootView.findViewById(R.id.categoryWebview);
		// The webview and the second button container of this shared layout are hidden.
		categoryWebView.setVisibility(View.GONE);

		rootView.findViewById(R.id.dialog_button_container2).setVisibility(View.GONE);

		dialogTitle = getDialogTitle();
		if (dialogTitle == null) {
			dialogTitle = getTitle();
		}

		ViewGroup groupContainer = (ViewGroup) rootView.findViewById(android.R.id.content);
		inflater.inflate(R.layout.dialog_list_content, groupContainer, true);

		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		// Any leftover rows and the old adapter are dropped before a fresh ThemeAdapter is
		// attached.
		listView.removeAllViewsInLayout();
		listView.setAdapter(null);
		adapter = new ThemeAdapter(context);
		rootView.findViewById(R.id.subtitle).setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.dialog_titlebar);
		final LinearLayout.LayoutParams titleBarLayoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		// The theme-1 top background is set first as a default. The dispatchTheme call below then
		// replaces it with the drawable for the current theme.
		titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_1);
		titleBarLayoutParams.width = ScreenUtils.dpToPx(context, 270);
		titleBarLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		titleBar.setLayoutParams(titleBarLayoutParams);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(dialogTitle);

		LinearLayout buttonContainer = (LinearLayout) rootView.findViewById(R.id.dialog_button_container);
		buttonContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_bottom));
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
		buttonLayoutParams.width = ScreenUtils.dpToPx(context, 270);
		buttonContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_bottom));
		buttonContainer.setLayoutParams(buttonLayoutParams);
		buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView cancelButton = (TextView) rootView.findViewById(R.id.dialog_close_button_text);
		TextView okButton = (TextView) rootView.findViewById(R.id.dialog_ok_button);
		cancelButton.setText(R.string.cancel_string);
		okButton.setText(R.string.ok);
		ViewUtils.setFont(context, cancelButton, "font/Quicksand-Bold.ttf");
		ViewUtils.setFont(context, okButton, "font/Quicksand-Bold.ttf");

		View viewDivider1 = (FrameLayout) rootView.findViewById(R.id.bottom_actions_divider);
		viewDivider1.setVisibility(View.GONE);
		View viewDivider2 = (FrameLayout) rootView.findViewById(R.id.bottom_actions_divider2);
		viewDivider2.setVisibility(View.GONE);

		// Dark themes get white button text with dark selectors. Otherwise the button text,
		// selectors and divider use the light-theme values.
		if (ThemeManager.isDarkTheme(context)) {
			((TextView) rootView.findViewById(R.id.dialog_ok_button)).setTextColor(Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.dialog_close_button_text)).setTextColor(Color.parseColor("#ffffff"));
			rootView.findViewById(R.id.dialog_close_button_text).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_button_dialog_action_left_black));
			rootView.findViewById(R.id.dialog_ok_button).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_button_dialog_action_right_black));
			rootView.findViewById(R.id.bottom_buttons_divider).setBackgroundColor(Color.parseColor("#dbdbdb"));
		} else {
			((TextView) rootView.findViewById(R.id.dialog_ok_button)).setTextColor(Color.parseColor("#4a4a4a"));
			((TextView) rootView.findViewById(R.id.dialog_close_button_text)).setTextColor(Color.parseColor("#4a4a4a"));
			rootView.findViewById(R.id.dialog_close_button_text).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_button_dialog_action_left_light));
			rootView.findViewById(R.id.dialog_ok_button).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_button_dialog_action_right_light));
			rootView.findViewById(R.id.bottom_buttons_divider).setBackgroundColor(Color.parseColor("#808080"));
		}

		// Each callback onThemeN sets the title bar to the top drawable with the same number. For
		// example, onTheme7 uses selector_background_dialog_top_ntheme_7.
		ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener() {
			@Override
			public void onTheme1() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_1));
			}

			@Override
			public void onTheme2() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_2));
			}

			@Override
			public void onTheme3() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_3));
			}

			@Override
			public void onTheme4() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_4));
			}

			@Override
			public void onTheme5() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_5));
			}

			@Override
			public void onTheme6() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_6));
			}

			@Override
			public void onTheme7() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_7));
			}

			@Override
			public void onTheme8() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_8));
			}

			@Override
			public void onTheme9() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_9));
			}

			@Override
			public void onTheme10() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_10));
			}

			@Override
			public void onTheme11() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_11));
			}

			@Override
			public void onTheme12() {
				titleBar.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.selector_background_dialog_top_ntheme_12));
			}
		});

        // The list frame gets the same 270 dp width as the title bar and the button bar so the
        // three line up.
        FrameLayout listContainer = (FrameLayout) rootView.findViewById(android.R.id.content);
        LinearLayout.LayoutParams listContainerLayoutParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        listContainerLayoutParams.width = ScreenUtils.dpToPx(context, 270);
        listContainer.setLayoutParams(listContainerLayoutParams);

		// Cancel only dismisses the dialog; no theme value is saved.
		rootView.findViewById(lib.core.base.R.id.dialog_close_button_text)
			.setOnClickListener(v -> getDialog().dismiss());

		// Stores the chosen theme value and notifies the listener; any failure just closes the dialog
		rootView.findViewById(lib.core.base.R.id.dialog_ok_button)
			.setOnClickListener(v -> {
				// If no row was matched or tapped, selectedIndex is -1, the array read throws, and
				// the dialog closes with nothing saved. If listener.onApplied throws instead,
				// saveTheme has already run, so the value stays saved.
				Dialog dialog = getDialog();
				try {
					String value = entryValues[selectedIndex].toString();
					PreferenceUtils.saveTheme(getContext(), value);
					listener.onApplied();
					dialog.dismiss();
				} catch (Exception e) {
					dialog.dismiss();
				}
			});

		// The builder uses this custom view as the dialog body.
		builder.setView(rootView);
		rootView.invalidate();
	}

	/**
	 * Callback fired after the OK button has saved a theme value.
	 */
	public interface ThemeListener {
		void onApplied();
	}

	/**
	 * Caches the subviews of one list_preference_row_theme row. getView builds a new holder for
	 * every row it inflates.
	 */
	static class ViewHolder {
		public RadioButton radioButton;
		public TextView label;
		public View circle;
		public RelativeLayout rowContainer;
		public WLLayoutSettingThemeIcon themeIcon;

		ViewHolder(View view) {
			this.rowContainer = (RelativeLayout) view.findViewById(R.id.holder);
			this.radioButton = (RadioButton) view.findViewById(R.id.list_view_row_radio_btn);
			this.label = (TextView) view.findViewById(R.id.list_view_row_text);
			this.circle = (View) view.findViewById(R.id.circle);
			themeIcon = (WLLayoutSettingThemeIcon) view.findViewById(R.id.circle_theme);
		}
	}

	/**
	 * Supplies one radio row per entry and tracks the picked value. It reads the outer static
	 * arrays, so it may only be created after onPrepareDialogBuilder has filled them.
	 */
	private class ThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final LayoutInflater inflater;
		private String selectedTitle;
		private String selectedValue;

		public ThemeAdapter(Context context) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A missing key falls back to "AppTheme.Main.blue". The loop keeps going after a
			// match, so with duplicate values the last matching index wins.
			selectedValue = String.valueOf(prefs.getString("setting_main_theme", "AppTheme.Main.blue"));
			for (int i = 0; i < entryValues.length; i++) {
				if (selectedValue.contentEquals(entryValues[i])) {
					selectedIndex = i;
				}
			}
		}

		@Override
		public int getCount() {
			// The row count comes from entries, which the length check keeps equal to entryValues.
			return entries.length;
		}

		@Override
		public Object getItem(int position) {
			return getEntryValue(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convertView is not reused, so every call inflates and styles a fresh row.
			View v = this.inflater.inflate(R.layout.list_preference_row_theme, parent, false);

			final ViewHolder holder = new ViewHolder(v);

			// This index-based check is then replaced by the value comparison further down, which
			// decides the final checked state.
			if (selectedIndex == position) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			holder.themeIcon.init(context);
			// Row 0 shows the circle with the colortheme_random drawable. Every other row hides
			// the circle and shows the theme icon.
			holder.circle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.themeIcon.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			if (position == 0) {
				holder.circle.setBackgroundResource(R.drawable.colortheme_random);
			} else if (position == 1) {
				holder.themeIcon.applyTheme("ntheme_2");
			} else if (position == 2) {
				holder.themeIcon.applyTheme("ntheme_4");
			} else if (position == 3) {
				holder.themeIcon.applyTheme("ntheme_6");
			} else if (position == 4) {
				holder.themeIcon.applyTheme("ntheme_8");
			} else if (position == 5) {
				holder.themeIcon.applyTheme("ntheme_10");
			} else if (position == 6) {
				holder.themeIcon.applyTheme("ntheme_12");
			} else if (position == 7) {
				holder.themeIcon.applyTheme("ntheme_1");
			} else if (position == 8) {
				holder.themeIcon.applyTheme("ntheme_3");
			} else if (position == 9) {
				holder.themeIcon.applyTheme("ntheme_5");
			} else if (position == 10) {
				holder.themeIcon.applyTheme("ntheme_7");
			} else if (position == 11) {
				holder.themeIcon.applyTheme("ntheme_9");
			} else if (position == 12) {
				holder.themeIcon.applyTheme("ntheme_11");
			}
			holder.label.setText(entries[position]);
			// The final checked state: only the row whose entry value equals selectedValue is
			// checked.
			holder.radioButton.setChecked(selectedValue.equals(entryValues[position]));
			// A tap that leaves the button checked moves the selection to this row and flags
			// settings as changed. notifyDataSetChanged then redraws every row, so the previously
			// chosen row's button is unchecked.
			holder.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton btn = (RadioButton) v;
					if (btn.isChecked()) {
						selectedIndex = position;
						selectedTitle = entries[position].toString();
						selectedValue = entryValues[position].toString();
						SettingsHelper.markChanged(getContext(), true);
					}
					notifyDataSetChanged();
				}
			});

			// Row background, label colour and radio drawable follow the dark or light theme.
			if (ThemeManager.isDarkTheme(CustomListPreferenceTheme.this.context)) {
				holder.rowContainer.setBackgroundColor(CustomListPreferenceTheme.this.context.getResources()
					.getColor(R.color.cell_background_color_black));
				((TextView) v.findViewById(R.id.list_view_row_text)).setTextColor(CustomListPreferenceTheme.this.context.getResources()
					.getColor(R.color.cell_textcolor_main_black));
				((RadioButton) v.findViewById(R.id.list_view_row_radio_btn)).setButtonDrawable(R.drawable.btn_radio_bk);
			} else {
				holder.rowContainer.setBackgroundColor(CustomListPreferenceTheme.this.context.getResources()
					.getColor(R.color.cell_background_color_light));
				((TextView) v.findViewById(R.id.list_view_row_text)).setTextColor(CustomListPreferenceTheme.this.context.getResources()
					.getColor(R.color.cell_textcolor_main_light));
				((RadioButton) v.findViewById(R.id.list_view_row_radio_btn)).setButtonDrawable(R.drawable.btn_radio_nor);
			}

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			Iterator<RadioButton> it = radioButtons.iterator();
			while (it.hasNext()) {
				RadioButton btn = it.next();
				btn.setChecked(false);
			}
			ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
			holder.radioButton.setChecked(true);
			SettingsHelper.markChanged(getContext(), true);
		}

		/**
		 * Returns the value string for row i; getItem passes its position here.
		 */
		public String getEntryValue(int i) {
			return entryValues[i].toString();
		}
	}
}
