/*
 * Shows the standard list-choice dialog with its title rendered as black HTML text, and tints the
 * preference row's title and summary for dark or light themes.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomListPreferences extends ListPreference {
	public static PreferenceListener listener;

	public CustomListPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListPreferences(Context context) {
		super(context);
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
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Uses the dialog title, or the preference title when no dialog title is set.
		CharSequence titleText = getDialogTitle() != null ? getDialogTitle() : getTitle();
		// A null title becomes an empty string so the HTML wrapper still has text to enclose.
		String dialogTitle = titleText != null ? titleText.toString() : "";
		// The title is inserted into the markup as is, so any HTML characters in it are parsed
		// rather than shown literally.
		Spanned customTitle = Html.fromHtml("<font color='" + "#000000" + "'>" + dialogTitle + "</font>");
		builder.setTitle(customTitle);
		// The base class runs after the title is set and fills in the single-choice item list from
		// the entries.
		super.onPrepareDialogBuilder(builder);
	}

	public interface PreferenceListener {
		void onAction();
	}
}
