/*
 * Shows one conjugation row, regular or irregular, for a CategoryItem2 and opens a conjugation
 * popup when tapped. show() inflates the row layout, attaches itself to the parent, builds the
 * ViewHolder and then binds the data. That order matters because bindConjugation and applyTheme
 * both dereference holder. A tap fetches conjugation content through ConjugationApi and shows a
 * ConjugationPopup, and the isPopupOpen flag is cleared on a null result or when the popup is
 * dismissed.
 */
package lib.wordbit.moreinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.page.core.BaseApplication2;
import lib.wordbit.AppComponent;
import lib.wordbit.R;
import lib.wordbit.ThemeHelper;
import lib.wordbit.data.CategoryItem2;

import unnamed.ConjugationApi;
import unnamed.DeviceInfo;
import unnamed.DimenUtil;
import unnamed.TextFormatter;
import unnamed.Toaster;

/**
 * 더 자세히 정보의 활용표, 불규칙 동사 변형 항목
 * 클릭하면 활용표 팝업을 띄운다
 */

public class WLLayoutMoreInfoConjugation extends LinearLayout {
	/**
	 * Null until show() runs. applyTheme and getTitleSubInfoText depend on it.
	 */
	private ViewHolder holder;
	private View contentView;
	/**
	 * Blocks a second popup while one is open. It is set when the fetch starts, so taps during
	 * a fetch do not start further fetches.
	 */
	private boolean isPopupOpen;
	private Activity activity;

	public WLLayoutMoreInfoConjugation(Context context) {
		this(context, null);
	}

	public WLLayoutMoreInfoConjugation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WLLayoutMoreInfoConjugation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only the two conjugation sections load text. With any other section, or null data, the row
	 * gets no text, no click listener and no theme.
	 */
	private void bindConjugation(CategoryItem2 item, WLLayoutMoreInfo.Section sectionName) {
		String 	title = WLLayoutMoreInfo.getSectionTitle(sectionName),
				text = null, result = null;
		
		if(sectionName == WLLayoutMoreInfo.Section.CONJU_REGULAR) text = item.getProgress().getConjugationRegular();
		else if(sectionName == WLLayoutMoreInfo.Section.CONJU_IRREGULAR) text = item.getProgress().getConjugationIrregular();

		if(text != null) {
			holder.headerView.setVisibility(VISIBLE);
			holder.contentView.setVisibility(VISIBLE);
			// Splitting on "-" puts each part on its own line. For example, "go - went - gone"
			// becomes "go\nwent\ngone" after each part is trimmed.
			String others[] = text.split("-");
			for(int i=0; i<others.length; i++) {
				String each = others[i].trim();
				if(MoreInfoSettings.INSTANCE.isHebrewSource()) {
					// For a Hebrew source, "+" becomes "-" after the split, so a "+" inside a part
					// is shown as a hyphen rather than starting a new line.
					each = each.replace("+", "-");
				}
				if(result == null) result = each;
				else {
					result = result.trim() + "\n" + each;
				}
			}
			// Extra vertical padding is added only when the text has more than one part.
			if(others.length > 1) {
				holder.contentView.setPadding(0, DimenUtil.dpToPx(5), 0, DimenUtil.dpToPx(3));
			}
			holder.headerView.setText(title);
			holder.contentView.setText(TextFormatter.INSTANCE.formatText(result));

			// The description appears only when the joined text contains both "/" and "*".
			boolean isDescriptionVisible = result.contains("/") && result.contains("*");
			holder.descriptionView.setVisibility(isDescriptionVisible ? View.VISIBLE : View.GONE);

			holder.showMoreIcon.setVisibility(View.VISIBLE);
			boolean isAbbreviated = DeviceInfo.isAbbreviated();
			// The icon is always shown, but the "show more" label is hidden on abbreviated
			// devices.
			holder.showMoreView.setVisibility(isAbbreviated ? View.GONE : View.VISIBLE);

			if(MoreInfoSettings.INSTANCE.isHebrewSource()) {
				holder.contentView.setTextDirection(View.TEXT_DIRECTION_LTR);
			}

			this.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					MoreInfoSettings settings = MoreInfoSettings.INSTANCE;
					// English and Hebrew sources look up the target word, and other sources look
					// up the item's own word.
					String word = settings.isEnglishSource() || settings.isHebrewSource() ? item.getProgress().getTargetWord() : item.getItem().getWord();
					int type = sectionName == WLLayoutMoreInfo.Section.CONJU_REGULAR ? ConjugationApi.TYPE_REGULAR : ConjugationApi.TYPE_IRREGULAR;
					WLLayoutMoreInfoConjugation.this.openConjugationPopup(word, type);
				}
			});

			this.applyTheme();
		}
	}

	private void openConjugationPopup(String word, int type) {
		// The flag is set before the asynchronous fetch, so repeated taps while a fetch is pending
		// are ignored.
		if(isPopupOpen) return;
		isPopupOpen = true;
		ConjugationApi.fetch(word, type, new ConjugationApi.Callback() {
			@Override public void onResult(String content) {
				// With no content, only a toast is shown and the flag is cleared.
				if(content == null) {
					isPopupOpen = false;
					Toaster.INSTANCE.show(R.string.data_not_found, Toast.LENGTH_SHORT);
				} else {
					isPopupOpen = true;
					String subInfoText = getTitleSubInfoText();
					// The popup is built on the current activity, not on this view's context.
					ConjugationPopup popup = new ConjugationPopup(AppComponent.INSTANCE.getCurrentActivity());
					popup.showPopup(content, word,
							BaseApplication2.getAppContext().getString(R.string.conjugation_popup_subinfo_category_infinitive),
							subInfoText, new ConjugationPopup.OnDismissListener() {
								@Override
								public void onDismiss() {
									isPopupOpen = false;
								}
							});
					popup.show();
				}
			}
		});
	}

	/**
	 * Used only for a Hebrew source. It takes the first line of the displayed content and then the
	 * text before its first "-", trimmed, so "a - b\nc" gives "a". Other sources, or any
	 * exception, give null.
	 */
	private String getTitleSubInfoText() {
		String subInfoText = null;
		try {
			if(MoreInfoSettings.INSTANCE.isHebrewSource()) {
				String text = holder.contentView.getText().toString();
				String[] chunks = text.split("\n");
				chunks = chunks[0].split("-");
				subInfoText = chunks[0].trim();
			}
		} catch(Exception e) {	}
		return subInfoText;
	}

	/**
	 * Must run after show(), since it dereferences holder.
	 */
	public void applyTheme() {
		boolean isDarkTheme = ThemeHelper.isDarkTheme();

		holder.contentBackground.setBackgroundResource(isDarkTheme ? R.drawable.selector_background_textview_contentheader2_black : R.drawable.selector_background_textview_contentheader2_light);
		holder.showMoreIcon.setImageResource(isDarkTheme ? R.drawable.more_conjugation_icon_bk : R.drawable.more_conjugation_icon);
		holder.headerView.setTextColor(Color.parseColor(isDarkTheme ? "#7e7e7e" : "#9b9b9b"));
		holder.contentView.setTextColor(Color.parseColor(isDarkTheme ? "#cdcdcd" : "#4a4a4a"));
		holder.showMoreView.setTextColor(Color.parseColor("#aaaaaa"));

		ThemeHelper.applyFont(holder.headerView);
	}

    public void show(Activity activity, LinearLayout parentView, CategoryItem2 item, WLLayoutMoreInfo.Section sectionName) {
		this.activity = activity;

		LayoutInflater layoutInflater = LayoutInflater.from(BaseApplication2.getAppContext());
		// Inflated with the application context and no parent, so the explicit full-width,
		// wrap-height params are set afterwards.
		LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.layout_moreinfo_conjugation, null, false);
		view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.contentView = view;
		this.addView(view);

		// This view adds itself to the parent, so callers must not add it again.
		parentView.addView(this);
		
		holder = new ViewHolder(contentView);
		
		// data 바인드한다
		bindConjugation(item, sectionName);
	}
    
	class ViewHolder {
		LinearLayout holder;
		RelativeLayout contentBackground;
        TextView headerView;
        TextView contentView;
        ImageView showMoreIcon;
		TextView showMoreView;
		TextView descriptionView;
        
        public ViewHolder(View view) {
        	holder = (LinearLayout)view.findViewById(R.id.holder);
        	contentBackground = (RelativeLayout)view.findViewById(R.id.content_background);
            headerView = (TextView)view.findViewById(R.id.textview_header1);
            contentView = (TextView)view.findViewById(R.id.textview_content1);
            showMoreIcon = (ImageView) view.findViewById(R.id.imageview_show_more_conju);
            showMoreView = (TextView)view.findViewById(R.id.textview_show_conju_bottom);
			descriptionView = view.findViewById(R.id.textview_description);
		}
	}
}
