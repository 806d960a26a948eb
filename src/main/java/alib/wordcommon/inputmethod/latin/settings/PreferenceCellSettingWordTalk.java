/*
 * Builds a themed settings row whose single CheckedTextView shows the preference title and, when a
 * summary exists, the summary on a second line. On each bind, onBindView finds the row's views
 * through ViewHolder and colors the title and summary with spans chosen by ThemeManager's
 * dark-theme test. It then sets the row background, base text color and underline color for the
 * same theme.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;

import android.content.Context;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PreferenceCellSettingWordTalk extends Preference {

	public PreferenceCellSettingWordTalk(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PreferenceCellSettingWordTalk(Context context)
	{
		super(context);
	}

	@Override
	protected void onBindView(View view)
	{

		super.onBindView(view);

		// Views are looked up again on every bind rather than cached, so the holder is only valid
		// for this call.
		ViewHolder holder = new ViewHolder(view);
		String titleString = (String) getTitle();
		String summaryString = (String) getSummary();

		// With a summary, the text becomes "title\nsummary" with separate main and sub colors;
		// without one, only the title is shown, so no trailing newline appears.
		if (summaryString != null) {
			SpannableString ss1 = new SpannableString(titleString);
			SpannableString ss2 = new SpannableString(
					summaryString != null ? summaryString : "");

			if (ThemeManager.isDarkTheme(getContext())) {
				// Each span runs from index 0 to the string's length, so the whole string takes
				// the color.
				ss1.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_main_black)), 0, ss1
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ss2.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_sub_black)), 0, ss2
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				ss1.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_main_light)), 0, ss1
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ss2.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_sub_light)), 0, ss2
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			holder.title.setText(TextUtils.concat(ss1, "\n", ss2));
		} else {
			SpannableString ss1 = new SpannableString(titleString);

			if (ThemeManager.isDarkTheme(getContext())) {
				ss1.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_main_black)), 0, ss1
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				ss1.setSpan(new ForegroundColorSpan(getContext().getResources()
						.getColor(R.color.cell_textcolor_main_light)), 0, ss1
						.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			holder.title.setText(TextUtils.concat(ss1));
		}

		// Clears the CheckedTextView's check mark so the row shows text only.
		holder.title.setCheckMarkDrawable(null);

		if (ThemeManager.isDarkTheme(getContext())) {
			holder.holder
			.setBackgroundResource(R.drawable.selector_cell_background_black);
			// The spans above override this base color within their ranges, so it only shows on
			// text they do not cover, such as the joining newline.
			holder.title.setTextColor(getContext().getResources().getColor(
					R.color.ntheme_setting_text_color_title_black));
			holder.underline.setBackgroundColor(getContext().getResources()
					.getColor(R.color.dialog_cell_underline_black));
		} else {
			holder.holder
			.setBackgroundResource(R.drawable.selector_cell_background_light);
			holder.title.setTextColor(getContext().getResources().getColor(
					R.color.ntheme_setting_text_color_title_light));
			holder.underline.setBackgroundColor(getContext().getResources()
					.getColor(R.color.dialog_cell_underline_light));
		}

	}

	/**
	 * The casts assume the bound layout has LinearLayouts with the holder and underline ids and a
	 * CheckedTextView under android.R.id.checkbox.
	 */
	class ViewHolder {
		public LinearLayout holder;
		public ImageView icon;
		public CheckedTextView title;
		public LinearLayout underline;

		ViewHolder(View view) {
			holder = (LinearLayout) view.findViewById(R.id.holder);
			icon = (ImageView) view.findViewById(R.id.imageview_icon);
			title = (CheckedTextView) view
					.findViewById(android.R.id.checkbox);
			underline = (LinearLayout) view.findViewById(R.id.underline);
		}
	}
}
