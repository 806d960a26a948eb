/*
 * Provides a settings-screen preference whose widget is a four-button radio group for choosing the
 * study mode, stored as one of the keys "study", "board", "quiz" or "random". onBindView looks up
 * the buttons, styles them through styleView, registerThemeListener and applyTheme, checks the
 * button that matches the saved mode, and only then attaches checkedChangeListener. That listener
 * maps the tapped button's label to a key and asks canSelect whether the change is allowed. It
 * then either persists the key, both as this preference's value and through ThemeManager, or calls
 * restoreSelection. canSelect reads the selected categories through the lazily cached
 * getRepository and may open a ConfirmDialog, while studyMode holds the last accepted key that
 * restoreSelection falls back to.
 */
package alib.wordcommon.inputmethod.latin.settings;

import alib.wordcommon.R;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.dialog.ConfirmDialog;
import alib.wordcommon.model.Category;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ngcommon.base.ViewUtils;

import java.util.Set;

public class RadioGroupSettingStudyMode  extends Preference {

	private Context context;

	/**
	 * Static, so every instance shares it. Each bind resets it to -1 and then sets it to the
	 * group's checked button id. The listener parameter with the same name shadows it, which is
	 * why the writes are class-qualified.
	 */
	private static int checkedId;
	/**
	 * The last accepted key, set on bind and after each allowed change. restoreSelection re-checks
	 * the button for this key.
	 */
	private String studyMode;
	/**
	 * Static cache filled by getRepository and shared by every instance.
	 */
	private static WordDatabase cachedRepository;

	/**
	 * Non-null while a dialog opened by showConfirmDialog is showing. Its button clears the field
	 * again, so through this field each instance has at most one dialog open.
	 */
	private ConfirmDialog confirmDialog;

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId){
			// Looked up from the group so that selectedButton refers to the button just checked.
			// canSelect and selectClickListener both read it.
			selectedButton = ((RadioButton)studyModeGroup.findViewById(checkedId));
			if(canSelect(selectedButton)){
				String newValue = selectedButton.getText().toString();
				String val;
				// Labels are matched against the localized titles. A label that matches none of
				// board, quiz or random falls through to "study".
				if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_board))){
					val = "board";
				}
				else if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_quiz))){
					val = "quiz";
				}
				else if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_random))){
					val = "random";
				}
				else{
					val = "study";
				}

				// The same key is written twice: once as this preference's own value and once
				// through ThemeManager.
				persistString(val);
				ThemeManager.saveStudyMode(context, val);

				selectedButton.setChecked(true);
				RadioGroupSettingStudyMode.checkedId = studyModeGroup.getCheckedRadioButtonId();
				studyMode = val;
			}
			else{
				// The change was refused, and studyMode has not been updated on this path, so the
				// button for the previous key is checked again.
				restoreSelection();
			}
		}
	};

	private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            //no op
        }
    };

    /**
     * Persists the raw label text, not the mapped key, and only when callChangeListener approves
     * it. It relies on selectedButton having been set by the checked-change listener.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            String newValue = selectedButton.getText().toString();
            if(callChangeListener(newValue)){
                persistString(newValue);
            }
        }
    };

    /**
     * The radio group layout becomes this preference's widget, and onBindView looks up its views.
     */
    public RadioGroupSettingStudyMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWidgetLayoutResource(R.layout.setting_study_mode_radio_group);
	}

	public RadioGroupSettingStudyMode(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		setWidgetLayoutResource(R.layout.setting_study_mode_radio_group);
	}

	private RadioButton studyButton;
	private RadioButton boardButton;
	private RadioButton quizButton;
	private RadioButton allButton;
	private RadioGroup studyModeGroup;
	private RadioButton selectedButton;

	/**
	 * Needs the four button fields assigned first, which onBindView does before calling it. The
	 * white background set here is replaced once a theme callback runs applyTheme.
	 */
	public void styleView(View view){
		RelativeLayout section = (RelativeLayout) (view.findViewById(R.id.radio_group_bg));
		section.setBackgroundColor(Color.parseColor("#ffffff"));

		ViewUtils.setFont(getContext(), studyButton, "font/Asap-Bold.ttf");
		ViewUtils.setFont(getContext(), boardButton, "font/Asap-Bold.ttf");
		ViewUtils.setFont(getContext(), quizButton, "font/Asap-Bold.ttf");
		ViewUtils.setFont(getContext(), allButton, "font/Asap-Bold.ttf");

		registerThemeListener(view);
	}


    /**
     * With darkStyle true, the content background is dark and the radio colours are white, with
     * gray as the last colour. With false, the background is light and #4a4a4a is used for the
     * first two colours. Both branches overwrite the white background set just before them.
     */
    private void applyTheme(boolean darkStyle, View view) {
        RelativeLayout section = (RelativeLayout) (view.findViewById(R.id.radio_group_bg));
        section.setBackgroundColor(Color.parseColor("#ffffff"));
        if (darkStyle) {
            section.setBackgroundColor(context.getResources().getColor(R.color.ntheme_background_main_content_dark));
            ViewUtils.setRadioColors(studyButton, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(boardButton, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(quizButton, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(allButton, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.GRAY);
        } else {
            section.setBackgroundColor(context.getResources().getColor(R.color.ntheme_background_main_content_light));
            ViewUtils.setRadioColors(studyButton, Color.parseColor("#4a4a4a"), Color.parseColor("#4a4a4a"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(boardButton, Color.parseColor("#4a4a4a"), Color.parseColor("#4a4a4a"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(quizButton, Color.parseColor("#4a4a4a"), Color.parseColor("#4a4a4a"), Color.parseColor("#ffffff"), Color.GRAY);
            ViewUtils.setRadioColors(allButton, Color.parseColor("#4a4a4a"), Color.parseColor("#4a4a4a"), Color.parseColor("#ffffff"), Color.GRAY);
        }
    }

    /**
     * Hands ThemeManager a listener with one callback per theme. Odd-numbered themes call
     * applyTheme with dark styling and even-numbered ones with light styling. Each callback also
     * swaps in its own theme's left, center, right and all selector backgrounds. The view
     * parameter is final because the callbacks capture it.
     */
    public void registerThemeListener(final View view){
		RelativeLayout section = (RelativeLayout) (view.findViewById(R.id.radio_group_bg));
		section.setBackgroundColor(Color.parseColor("#ffffff"));
		ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener(){

			@Override
			public void onTheme1() {
				applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_1);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_1);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_1);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_1);
			}

			@Override
			public void onTheme2() {
				applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_2);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_2);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_2);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_2);
			}

			@Override
			public void onTheme3() {
				applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_3);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_3);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_3);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_3);
			}

			@Override
			public void onTheme4() {
				applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_4);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_4);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_4);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_4);
			}

			@Override
			public void onTheme5() {
				applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_5);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_5);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_5);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_5);
			}

			@Override
			public void onTheme6() {
                applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_6);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_6);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_6);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_6);
			}

			@Override
			public void onTheme7() {
                applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_7);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_7);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_7);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_7);
			}

			@Override
			public void onTheme8() {
                applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_8);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_8);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_8);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_8);
			}

			@Override
			public void onTheme9() {
                applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_9);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_9);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_9);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_9);
			}

			@Override
			public void onTheme10() {
                applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_10);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_10);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_10);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_10);
			}

			@Override
			public void onTheme11() {
                applyTheme(true, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_11);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_11);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_11);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_11);
			}

			@Override
			public void onTheme12() {
                applyTheme(false, view);
				studyButton.setBackgroundResource(R.drawable.selector_setting_study_mode_left_ntheme_12);
				boardButton.setBackgroundResource(R.drawable.selector_setting_study_mode_center_ntheme_12);
				quizButton.setBackgroundResource(R.drawable.selector_setting_study_mode_right_ntheme_12);
				allButton.setBackgroundResource(R.drawable.selector_setting_study_mode_all_ntheme_12);
			}

		});

	}

    @Override
    protected void onBindView(View view){
        super.onBindView(view);

		// Cleared before the new group is wired up, so no id from an earlier binding is kept in
		// the meantime.
		RadioGroupSettingStudyMode.checkedId = -1;

        // The buttons must be found before styleView runs, because it sets fonts and themes on
        // these fields.
        studyModeGroup = ((RadioGroup)view.findViewById(R.id.study_mode));
        studyButton    = ((RadioButton)view.findViewById(R.id.radioStudy));
        boardButton    = ((RadioButton)view.findViewById(R.id.radioBoard));
        quizButton     = ((RadioButton)view.findViewById(R.id.radioQuiz));
        allButton      = ((RadioButton)view.findViewById(R.id.radioAll));

        styleView(view);

		// When the stored key is one of the four, exactly one button ends up checked. These calls
		// run before the listener is attached, so restoring the saved state neither persists
		// anything nor runs canSelect or opens a dialog.
		String selected = PreferenceUtils.getStudyMode(getContext());
		studyButton.setChecked(selected.contentEquals("study"));
		boardButton.setChecked(selected.contentEquals("board"));
		quizButton.setChecked(selected.contentEquals("quiz"));
		allButton.setChecked(selected.contentEquals("random"));
        studyMode = selected;

		studyModeGroup.setOnCheckedChangeListener(checkedChangeListener);
		RadioGroupSettingStudyMode.checkedId = studyModeGroup.getCheckedRadioButtonId();
	}

	/**
	 * Fetches the database from ThemeManager on first use and keeps it in a static field. Later
	 * instances reuse that first one, whatever context they hold.
	 */
	public WordDatabase getRepository(){
		if(cachedRepository == null){
			cachedRepository = ThemeManager.getWordDatabase(context);
		}
		return cachedRepository;
	}

	/**
	 * Re-checks the button that matches studyMode and unchecks the other three.
	 */
	private void restoreSelection(){
		studyButton.setChecked(studyMode.contentEquals("study"));
		boardButton.setChecked(studyMode.contentEquals("board"));
		quizButton.setChecked(studyMode.contentEquals("quiz"));
		allButton.setChecked(studyMode.contentEquals("random"));
	}

	/**
	 * Study and board are always allowed. For quiz and random, the selected categories decide: ids
	 * of 2000 and up count as custom, lower ids as preset. If at least one preset is selected the
	 * change is allowed, and a dialog is shown only when custom ones are mixed in. If there is no
	 * preset, including an empty selection, a dialog is shown and the change is refused. Example:
	 * ids {5, 2003} shows the dialog and returns true, while {2003} or {} shows it and returns
	 * false.
	 */
	private boolean canSelect(RadioButton view) {
		boolean canSelect = true;
		String newValue = view.getText().toString();
		if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_board))){
			return true;
		}
		else if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_quiz))){
			// The label is replaced by its key, so the check below works on keys rather than
			// localized text.
			newValue = "quiz";
		}
		else if(newValue.contentEquals(getContext().getString(R.string.setting_study_mode_title_random))){
			newValue = "random";
		}
		else{
			return true;
		}

		if(newValue.contentEquals("quiz") || newValue.contentEquals("random")){
			boolean foundPreset = false;
			boolean foundCustom = false;
			Set<Category> categories = getRepository().getSelectedCategories();
			for(Category category : categories){
				if(category.id >= 2000){
					foundCustom = true;
				}
				else{
					foundPreset = true;
				}
			}
			if(foundPreset){
				if(foundCustom){
					showConfirmDialog();
				}
			}
			else{
				showConfirmDialog();
				canSelect = false;
			}
		}
		return canSelect;
	}

	/**
	 * Does nothing if a dialog is already open. The dialog's button dismisses it, clears the field
	 * so a later call can open a new one, and re-checks studyMode. If canSelect refused the
	 * change, studyMode still holds the old key and the old button returns. If the change was
	 * allowed, the listener has already stored the new key by the time the button is pressed, so
	 * the new choice stays.
	 */
	private void showConfirmDialog() {
		if(confirmDialog == null){
			confirmDialog = new ConfirmDialog(getContext(), new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(confirmDialog != null){
						confirmDialog.dismiss();
						confirmDialog = null;
						restoreSelection();
					}
				}
			}, null, 1);

			confirmDialog.show();
		}
	}

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index){
        return a.getString(index);
    }

}
