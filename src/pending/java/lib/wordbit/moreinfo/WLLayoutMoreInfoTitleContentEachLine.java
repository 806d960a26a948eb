/*
 * Shows a single title/content line, such as a comparative form, with an optional irregular mark.
 * The constructor inflates the layout into this view. prepare_UI must then run before applyTheme,
 * because it builds the ViewHolder, sets the texts and applies the theme. applyTheme sets the
 * background, fonts and mark color, and recolors the content through HtmlColorizer using "<" as
 * the marker.
 */
package lib.wordbit.moreinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import lib.wordbit.R;
import lib.wordbit.ThemeHelper;
import lib.wordbit._deprecate.HtmlColorizer;

// (예) 비교급
public class WLLayoutMoreInfoTitleContentEachLine extends ConstraintLayout {
	/**
	 * Null until prepare_UI runs.
	 */
	public ViewHolder holder;

	public WLLayoutMoreInfoTitleContentEachLine(Context context) {
		super(context);
		inflate(context, R.layout.layout_moreinfo_title_content_each_line_irregular_mark, this);
	}

	class ViewHolder {
		LinearLayout container;
		TextView titleView, contentView, irregularView;

		public ViewHolder(View view) {
			container = view.findViewById(R.id.holder);
			titleView = view.findViewById(R.id.textview_title);
			irregularView = view.findViewById(R.id.textview_title_irregular);
			contentView = view.findViewById(R.id.textview_content);
		}
	}

	public void applyTheme() {
		boolean isDarkTheme = ThemeHelper.isDarkTheme();
		int textColor = Color.parseColor(isDarkTheme ? "#cdcdcd" : "#4a4a4a");

		holder.container.setBackgroundResource(isDarkTheme ? R.drawable.selector_background_textview_contentheader2_black : R.drawable.selector_background_textview_contentheader2_light);
		ThemeHelper.applyFont(holder.titleView);
		ThemeHelper.applyFont(holder.irregularView);
		holder.irregularView.setTextColor(Color.parseColor("#ff6e6e"));
		// Rebuilds the styled content from the plain text currently in contentView, with the
		// normal text color for the theme and gray for the marked parts.
		CharSequence styledText = HtmlColorizer.colorize(holder.contentView.getText().toString(), new String[] { "<" }, textColor, Color.parseColor("#9b9b9b"), false);
		holder.contentView.setText(styledText);
	}

	public void prepare_UI(String title, String contents, boolean isShowIrregularMark) {
		holder = new ViewHolder(this);

		holder.titleView.setText(title);
		holder.irregularView.setVisibility(isShowIrregularMark ? View.VISIBLE : View.GONE);
		holder.contentView.setText(contents);

		applyTheme();
	}
}
