/*
 * Shows a sample word card above a list of font-size preferences for the word, voice, concise and
 * example texts, and resizes the sample as each size changes. onCreate builds the ViewHolder,
 * wires the close button, sizes the sample from saved preferences and applies the theme.
 * onPostCreate then loads the preference XML, attaches the shared change and click listeners, and
 * sets ready. Clicking a size opens an OptionDialog whose result is saved through PreferenceUtils,
 * redrawn by refreshSummaries, and fed to changeListener so the summary updates and, once ready,
 * the sample scrolls into view. The ready flag is the state shared by binding, restoring and
 * scrolling.
 */
package net.lannovik.entw;

import alib.wordcommon.dialog.OptionDialog;
import alib.wordcommon.util.FontUtils;
import alib.wordcommon.inputmethod.latin.settings.PreferenceCellSettingWordTalk;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.theme.ThemeManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ngcommon.base.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import lib.core.util.LocaleHelper;
import lib.core.util.PrefUtil;
import lib.core.util.ToastUtil;
import lib.core.widget.DeepScrollView;
import net.lannovik.config.AppSettings;

public class SettingWordActivity extends PreferenceActivity {

	/**
	 * Created in onCreate; every method that touches a view assumes onCreate has already run.
	 */
	ViewHolder views;
	/**
	 * False while onPostCreate binds preferences and while restoreDefaults rebinds them, so those
	 * synthetic change events only set summaries and never queue a delayed scroll.
	 */
	boolean ready = false;
	/**
	 * Filled by the ViewHolder constructor; maps a preference key to the sample view to scroll to,
	 * and a key not in the map yields null, which refreshAndScrollTo tolerates.
	 */
	Map<String, View> viewsByKey = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate so that resources loaded by the activity use
		// the app's chosen language.
		LocaleHelper.apply(this, AppSettings.getLanguage());
		super.onCreate(savedInstanceState);
		// These window flags let this screen appear over the lock screen and dismiss a non-secure
		// keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.activity_setting_word_common);
		// Must follow setContentView, otherwise every findViewById in the ViewHolder would return
		// null.
		views = new ViewHolder(this.findViewById(android.R.id.content).getRootView());

		// 버튼 클릭 OR 백 버튼 시
		views.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 결과를 설정하고 이 액티비티를 종료시킨다.
				setResult(Activity.RESULT_OK, new Intent());
				// Close and back both finish with RESULT_OK and an empty Intent, so the caller
				// receives no data either way.
				SettingWordActivity.this.finish();
			}
		});

		// Sizes the sample texts from stored values before the theme colors are set.
		refreshSummaries();
		applyTheme();
	}
	
	/**
	 * Colors the screen in two layers: the dark or light check sets the background, TTS, meaning
	 * and list colors, then dispatchTheme runs exactly the callback for the active numbered theme,
	 * which sets the close button background and the word color.
	 */
	public void applyTheme() {
		// 다크 테마 설정여부에 따라서 미리 정의된 색상을 적용한다.
		if (ThemeManager.isDarkTheme(getApplicationContext())) {
			views.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
			views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
			views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
			views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
			views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
			views.listView.setBackgroundColor(getResources().getColor(R.color.cell_background_color_black));
		} else {
			views.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
			views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
			views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
			views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
			views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
			views.listView.setBackgroundColor(getResources().getColor(R.color.cell_background_color_light));
		}

		// 테마별로 닫기 버튼 배경과 단어 색상을 적용한다.
		ThemeManager.dispatchTheme(getApplicationContext(), new ThemeManager.ThemeChangeListener() {
			@Override
			public void onTheme1() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_1);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
			}

			@Override
			public void onTheme2() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_2);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
			}

			@Override
			public void onTheme3() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_3);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
			}

			@Override
			public void onTheme4() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_4);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
			}

			@Override
			public void onTheme5() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_5);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
			}

			@Override
			public void onTheme6() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_6);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
			}

			@Override
			public void onTheme7() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_7);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
			}

			@Override
			public void onTheme8() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_8);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
			}

			@Override
			public void onTheme9() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_9);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
			}

			@Override
			public void onTheme10() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_10);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
			}

			@Override
			public void onTheme11() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_11);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
			}

			@Override
			public void onTheme12() {
				views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_12);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics measure the visible span of this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored sizes on every resume, so changes made while paused show up on
		// return.
		refreshSummaries();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Preferences are added here, after onCreate has set the content view and built the
		// ViewHolder.
		addPreferencesFromResource(R.xml.preference_setting_word);
		// These four keys need both a change listener for their summary and a click listener for
		// their size dialog.
		final String[] fontUpdateKeys = { "setting_word_word_font_size", "setting_word_voice_font_size", "setting_word_concise_font_size", "setting_word_example_font_size" };

		for (String key : fontUpdateKeys) {
			// bindPreference fires the change handler at once; ready is still false, so this only
			// fills the summary.
			bindPreference(findPreference(key));
			findPreference(key).setOnPreferenceClickListener(clickListener);		
		}
		
		// The restore entry only needs a click listener because it has no value or summary.
		for (String key : new String[] { "setting_word_restore_setting" }) {
			findPreference(key).setOnPreferenceClickListener(clickListener);		
		}
		// From here on, every change event also queues a delayed scroll to the matching sample
		// view.
		ready = true;
	}

	@Override
	public void onBackPressed() {
		// 결과를 설정하고 이 액티비티를 종료시킨다.
		setResult(Activity.RESULT_OK, new Intent());
		SettingWordActivity.this.finish();
	}

	/**
	 * One shared listener object, used both by the framework and by the dialog callbacks to push a
	 * new value by hand.
	 */
	private Preference.OnPreferenceChangeListener changeListener = (preference, newValue) -> handlePreferenceChange(preference, newValue);

	/**
	 * Registers the listener and fires it once with the stored string, or "" when the key is
	 * unset, which makes handlePreferenceChange fall back to the current size from
	 * PreferenceUtils.
	 */
	private void bindPreference(final Preference preference) {
		preference.setOnPreferenceChangeListener(changeListener);
		changeListener.onPreferenceChange(preference, PrefUtil.getString(preference.getKey(), ""));
	}

	/**
	 * Only PreferenceCellSettingWordTalk preferences are handled; their value is turned into a
	 * display title through the parallel title and value arrays from getFontSizeEntries. It
	 * returns true in every case, so the framework always accepts the new value.
	 */
	private boolean handlePreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof PreferenceCellSettingWordTalk) {
			// newValue is a String when it comes from bindPreference and an Integer when it comes
			// from a dialog; toString gives both the form used in the values array, and a null
			// newValue would throw NullPointerException here.
			String value = newValue.toString();
			PreferenceCellSettingWordTalk talk = (PreferenceCellSettingWordTalk) preference;
			String key = talk.getKey();
			String[] titles = PreferenceUtils.getFontSizeEntries(key, true);
			String[] values = PreferenceUtils.getFontSizeEntries(key, false);

			// 저장된 값이 없으면 현재 글자 크기를 사용한다.
			if (value == null || value.length() == 0) {
				if (key.contentEquals("setting_word_word_font_size")) {
					value = String.valueOf(PreferenceUtils.getWordFontSize());
				} else if (key.contentEquals("setting_word_voice_font_size")) {
					value = String.valueOf(PreferenceUtils.getVoiceFontSize());
				} else if (key.contentEquals("setting_word_concise_font_size")) {
					value = String.valueOf(PreferenceUtils.getConciseFontSize());
				} else if (key.contentEquals("setting_word_example_font_size")) {
					value = String.valueOf(PreferenceUtils.getExampleFontSize());
				}
			}

			// Linear search for a matching value: with values {"14","18","22"} and value "18",
			// summary becomes titles[1]; if nothing matches, summary stays null and is set as the
			// summary.
			String summary = null;
			for (int i = 0; i < values.length; i++) {
				if (values[i].contentEquals(value)) {
					summary = titles[i];
					break;
				}
			}

			if (key.contentEquals("setting_word_word_font_size")) {
				talk.setSummary(summary);
			} else if (key.contentEquals("setting_word_voice_font_size")) {
				talk.setSummary(summary);
			} else if (key.contentEquals("setting_word_concise_font_size")) {
				talk.setSummary(summary);
			} else if (key.contentEquals("setting_word_example_font_size")) {
				talk.setSummary(summary);
			} else if (key.contentEquals("setting_word_restore_setting")) {
			}

			// The 500 ms delay on the scroll view's queue gives the resized text time to lay out
			// before scrolling; view is null for keys missing from viewsByKey.
			if (ready) {
				View view = viewsByKey.get(preference.getKey());
				views.scrollView.postDelayed(() -> refreshAndScrollTo(view), 500L);
			}
			return true;
		}
		if (preference instanceof CheckBoxPreference) {
		}
		return true;
	}

	/**
	 * Resizes all sample texts from preferences, then brings the changed sample into view when one
	 * was found.
	 */
	private void refreshAndScrollTo(View view) {
		refreshSummaries();
		if (view != null) {
			views.scrollView.scrollToView(view);
		}
	}
	
	/**
	 * Reads each stored size through FontUtils, with the matching string resource as the fallback,
	 * and applies it to the sample text; the single voice key sizes both the English and the US
	 * voice texts.
	 */
	final void refreshSummaries() {
		final SharedPreferences prefs = PrefUtil.getPreferences();
		prefs.getBoolean("setting_is_show_datetime", true);

		FontUtils.applyFontSize(this, views.wordText, prefs, "setting_word_word_font_size", R.string.setting_word_word_font_size_value);
		FontUtils.applyFontSize(this, views.voiceEngText, prefs, "setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);
		FontUtils.applyFontSize(this, views.voiceUsaText, prefs, "setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);
		FontUtils.applyFontSize(this, views.conciseText, prefs, "setting_word_concise_font_size", R.string.setting_word_concise_font_size_value);
		FontUtils.applyFontSize(this, views.exampleText, prefs, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
	}
	

	/**
	 * ready is cleared so that the bindPreference calls below only rewrite summaries without
	 * queuing scrolls; it is set again before the final scroll and refresh.
	 */
	final void restoreDefaults() {
		ready = false;
		
		final SharedPreferences prefs = PrefUtil.getPreferences();
		String[][] vals = new String[][] {
			{ "setting_word_word_font_size", getString(R.string.setting_word_word_font_size_value) },
			{ "setting_word_voice_font_size", getString(R.string.setting_word_voice_font_size_value) },
			{ "setting_word_concise_font_size", getString(R.string.setting_word_concise_font_size_value) },
			{ "setting_word_example_font_size", getString(R.string.setting_word_example_font_size_value) }
	        };
		for (String[] v : vals) {
			// Each apply updates the in-memory preferences at once, so the rebinding below sees
			// the default strings.
			prefs.edit().putString(v[0], v[1]).apply();
		}
		prefs.edit().commit();	
		for (String[] v : vals) {
			// The cast requires each of these four keys to be declared as a
			// PreferenceCellSettingWordTalk in the preference XML.
			PreferenceCellSettingWordTalk pref = (PreferenceCellSettingWordTalk) findPreference(v[0]);
			pref.setDefaultValue(v[1]);
			bindPreference(pref);
		}
		ready = true;
		// Returns the sample card to its top, since restoring changes every size at once.
		views.scrollView.scrollTo(0, 0);
		refreshSummaries();
		ToastUtil.show(this, R.string.restore_default);
	}
	
	// 클릭 시 글자 크기 선택 대화상자를 띄우거나 기본값을 복원한다.
	private Preference.OnPreferenceClickListener clickListener = preference -> handlePreferenceClick(preference);

	/**
	 * Each size key opens an OptionDialog whose callback supplies the title, the title and value
	 * arrays, and the current size. A result with action 1 stores the chosen int, resizes the
	 * sample, and forwards the value to changeListener so the summary updates and the view
	 * scrolls. Any other action leaves the setting untouched.
	 */
	private boolean handlePreferenceClick(Preference preference) {
		boolean handled = false;
		getApplication();
		switch (preference.getKey()) {
			case "setting_word_word_font_size": {
				OptionDialog dialog = new OptionDialog();
				dialog.callback = new OptionDialog.Callback() {
					@Override
					public String getTitle() {
						return getResources().getString(R.string.setting_word_word_font_size_title);
					}

					@Override
					public String[] getTitles() {
						return getResources().getStringArray(R.array.setting_word_word_font_size_titles);
					}

					@Override
					public String[] getValues() {
						return getResources().getStringArray(R.array.setting_word_word_font_size_values);
					}

					@Override
					public int getSelectedValue() {
						return PreferenceUtils.getWordFontSize();
					}

					@Override
					public void onResult(int action, int position, int value) {
						if (action == 1) {
							PreferenceUtils.setWordFontSize(value);
							refreshSummaries();
							// value arrives as an int and is boxed to an Integer;
							// handlePreferenceChange turns it back into a string to match the
							// values array.
							changeListener.onPreferenceChange(findPreference("setting_word_word_font_size"), value);
						}
					}
				};
				dialog.show(getFragmentManager(), "setting_word_word_font_size");
				break;
			}
			case "setting_word_voice_font_size": {
				OptionDialog dialog = new OptionDialog();
				dialog.callback = new OptionDialog.Callback() {
					@Override
					public String getTitle() {
						return getResources().getString(R.string.setting_word_voice_font_size_title);
					}

					@Override
					public String[] getTitles() {
						return getResources().getStringArray(R.array.setting_word_voice_font_size_titles);
					}

					@Override
					public String[] getValues() {
						return getResources().getStringArray(R.array.setting_word_voice_font_size_values);
					}

					@Override
					public int getSelectedValue() {
						return PreferenceUtils.getVoiceFontSize();
					}

					@Override
					public void onResult(int action, int position, int value) {
						if (action == 1) {
							PreferenceUtils.setVoiceFontSize(value);
							refreshSummaries();
							changeListener.onPreferenceChange(findPreference("setting_word_voice_font_size"), value);
						}
					}
				};
				dialog.show(getFragmentManager(), "setting_word_voice_font_size");
				break;
			}
			case "setting_word_concise_font_size": {
				OptionDialog dialog = new OptionDialog();
				dialog.callback = new OptionDialog.Callback() {
					@Override
					public String getTitle() {
						return getResources().getString(R.string.setting_word_concise_font_size_title);
					}

					@Override
					public String[] getTitles() {
						return getResources().getStringArray(R.array.setting_word_concise_font_size_titles);
					}

					@Override
					public String[] getValues() {
						return getResources().getStringArray(R.array.setting_word_concise_font_size_values);
					}

					@Override
					public int getSelectedValue() {
						return PreferenceUtils.getConciseFontSize();
					}

					@Override
					public void onResult(int action, int position, int value) {
						if (action == 1) {
							PreferenceUtils.setConciseFontSize(value);
							refreshSummaries();
							changeListener.onPreferenceChange(findPreference("setting_word_concise_font_size"), value);
						}
					}
				};
				dialog.show(getFragmentManager(), "setting_word_voice_font_size");
				break;
			}
			case "setting_word_example_font_size": {
				OptionDialog dialog = new OptionDialog();
				dialog.callback = new OptionDialog.Callback() {
					@Override
					public String getTitle() {
						return getResources().getString(R.string.setting_word_example_font_size_title);
					}

					@Override
					public String[] getTitles() {
						return getResources().getStringArray(R.array.setting_word_example_font_size_titles);
					}

					@Override
					public String[] getValues() {
						return getResources().getStringArray(R.array.setting_word_example_font_size_values);
					}

					@Override
					public int getSelectedValue() {
						return PreferenceUtils.getExampleFontSize();
					}

					@Override
					public void onResult(int action, int position, int value) {
						if (action == 1) {
							PreferenceUtils.setExampleFontSize(value);
							refreshSummaries();
							changeListener.onPreferenceChange(findPreference("setting_word_example_font_size"), value);
						}
					}
				};
				dialog.show(getFragmentManager(), "setting_word_voice_font_size");
				break;
			}
			case "setting_word_restore_setting":
				restoreDefaults();
				// 기본값 복원 후 아래로 이어진다.
			default:
				// The restore key and any unknown key return true; the four size keys leave
				// handled false after showing their dialog.
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * An inner class so that it can fill the activity's viewsByKey map and call
	 * getApplicationContext.
	 */
	public class ViewHolder {
		public RelativeLayout container;

		public TextView wordText;
		public TextView voiceUsaText;
		public DeepScrollView scrollView;
		public TextView voiceEngText;
		public TextView grammarText;
		public TextView conciseText;
		public TextView exampleText;
		
		public ListView listView;

		public LinearLayout closeButton;
		public TextView closeButtonText;

		public ViewHolder(View container) {
			// Each cast assumes the layout holds a view of that type under that id;
			// closeButtonText must exist, because setText is called on it right away.
			this.container = (RelativeLayout) container.findViewById(R.id.container_activity);

			this.wordText = (TextView) container.findViewById(R.id.wd_word_text);
			this.voiceUsaText = (TextView) container.findViewById(R.id.wd_voice_usa_text);
			this.scrollView = (DeepScrollView) container.findViewById(R.id.wd_scroll);
			this.voiceEngText = (TextView) container.findViewById(R.id.wd_voice_eng_text);
			this.grammarText = (TextView) container.findViewById(R.id.wd_grammer_text);
			this.conciseText = (TextView) container.findViewById(R.id.wd_concise_text);
			this.exampleText = (TextView) container.findViewById(R.id.wd_example_text);
			this.listView = (ListView) container.findViewById(android.R.id.list);
			this.closeButton = (LinearLayout) container.findViewById(R.id.button_close);
			this.closeButtonText = (TextView) container.findViewById(R.id.textview_button_close);
	        this.closeButtonText.setText(R.string.move_to_setting);
			
			// The voice key maps to the English voice text only, so a voice size change scrolls to
			// that view and not to the US one.
			viewsByKey.put("setting_word_word_font_size", this.wordText);
			viewsByKey.put("setting_word_voice_font_size", this.voiceEngText);
			viewsByKey.put("setting_word_grammer_font_size", this.grammarText);
			viewsByKey.put("setting_word_concise_font_size", this.conciseText);
			viewsByKey.put("setting_word_example_font_size", this.exampleText);
			
	        applyStyle();
		}

		/**
		 * Hides the list dividers, caps the sample word at four lines, and loads the close label's
		 * typeface from an asset path.
		 */
		private void applyStyle() {
			// 리스트 구분선을 없앤다.
			this.listView.setDividerHeight(0);
			
			ViewUtils.setMaxLines(this.wordText, 4);
			
			for (TextView v : new TextView[]{closeButtonText}) {
		        ViewUtils.setFont(getApplicationContext(), v, "font/Quicksand-Bold.ttf");				
			}
		}
	}
}
