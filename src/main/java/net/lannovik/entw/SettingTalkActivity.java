/*
 * A settings screen where the user picks three font sizes (example, explanation and words text)
 * and sees them at once on preview text views above the preference list. onCreate inflates the
 * layout, builds the TalkViews holder and applies the stored sizes and theme colours. onPostCreate
 * then loads the preference XML and wires the three size entries and the restore entry to one
 * shared change listener and one shared click listener. A size click opens an OptionDialog;
 * confirming it stores the size, resizes the previews and runs the value through the change
 * listener to refresh that entry's summary. The initialized flag decides whether the change
 * listener also schedules a delayed scroll to the affected preview.
 */
package net.lannovik.entw;

import alib.wordcommon.config.TalkFontSettings;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.dialog.OptionDialog;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.util.FontUtils;
import alib.wordcommon.inputmethod.latin.settings.PreferenceCellSettingWordTalk;
import com.ngcommon.base.ViewUtils;
import net.lannovik.config.AppSettings;

import android.annotation.TargetApi;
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

import java.util.HashMap;
import java.util.Map;

import lib.core.util.LocaleHelper;
import lib.core.util.PrefUtil;
import lib.core.widget.DeepScrollView;

public class SettingTalkActivity extends PreferenceActivity {

	/**
	 * Stays false until onPostCreate has bound every entry, and restoreDefaults clears it while
	 * rebinding, so those internal listener calls do not schedule scrolling.
	 */
	boolean  initialized = false;

	/**
	 * Called directly by bindPreference and the dialog callbacks, not only by the preference
	 * framework, so its summary logic runs on every bind and every confirmed choice.
	 */
	@SuppressWarnings("deprecation")
	private Preference.OnPreferenceChangeListener changeListener;
	
	@SuppressWarnings("deprecation")
	private Preference.OnPreferenceClickListener clickListener;
	
	/**
	 * Maps each font-size key to the preview TextView it controls; the TalkViews constructor fills
	 * it. The restore key has no entry, so a lookup for it yields null and refreshAndReveal skips
	 * the scroll.
	 */
	Map<String, View> viewsByKey = new HashMap<String, View>();
	
	/**
	 * Null until onCreate builds it; updateSummaries and applyTheme read it, so they must not run
	 * earlier.
	 */
	TalkViews views;

    public SettingTalkActivity() {
        super();
        // The lambdas only forward to instance methods, so creating them before onCreate is
        // harmless; they run only when a preference event or direct call arrives.
        changeListener = (preference, newValue) -> onTalkPreferenceChange(preference, newValue);
        clickListener = preference -> onTalkPreferenceClick(preference);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before this method reads any resource.
        LocaleHelper.apply(this, AppSettings.getLanguage());
        super.onCreate(savedInstanceState);
        // Lets this screen appear over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        setContentView(R.layout.activity_setting_talk_common);
        // Must follow setContentView, because the holder looks its views up in the inflated layout
        // and registers the previews in viewsByKey.
        views = new TalkViews(findViewById(android.R.id.content).getRootView());
        
        views.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingTalkActivity.this.finish();
			}
		});
        
        // Applies the stored font sizes to the previews; the preference summaries themselves are
        // set later by the change listener.
        updateSummaries();
        applyTheme();
    }

    /**
     * First picks background and text colours from the dark/light flag, then lets ThemeManager
     * call one of twelve callbacks, each pairing a numbered close-button selector with the
     * matching numbered word colour for the example preview.
     */
    public void applyTheme() {
        ViewUtils.setFont(getApplicationContext(), views.closeText, "font/Quicksand-Bold.ttf");

        if (ThemeManager.isDarkTheme(getApplicationContext())) {
            views.contentContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark));
            views.explanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
            views.wordsText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
            views. list.setBackgroundColor(getResources().getColor(R.color.cell_background_color_black));
        } else {
            views.contentContainer.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light));
            views.explanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
            views.wordsText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
            views. list.setBackgroundColor(getResources().getColor(R.color.cell_background_color_light));
        }

        ThemeManager.dispatchTheme(getApplicationContext(), new ThemeManager.ThemeChangeListener() {

            @Override
            public void onTheme1() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_1);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
            }

            @Override
            public void onTheme2() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_2);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
            }

            @Override
            public void onTheme3() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_3);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
            }

            @Override
            public void onTheme4() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_4);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
            }

            @Override
            public void onTheme5() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_5);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
            }

            @Override
            public void onTheme6() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_6);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
            }

            @Override
            public void onTheme7() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_7);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
            }
            
            @Override
            public void onTheme8() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_8);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
            }
            
            @Override
            public void onTheme9() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_9);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
            }

            @Override
            public void onTheme10() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_10);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
            }

            @Override
            public void onTheme11() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_11);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
            }

            @Override
            public void onTheme12() {
            	views.closeButton.setBackgroundResource(R.drawable.selector_background_rectangle_ntheme_12);
            	views.exampleText.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
            }

        });
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported to Google Analytics; onStop reports before calling super,
		// the reverse of onStart.
		GoogleAnalytics.getInstance( this).reportActivityStart( this );
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance( this).reportActivityStop( this );
		super.onStop();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the previews on every return to the screen, so sizes changed elsewhere while
        // it was hidden show up.
        updateSummaries();
    }

    /**
     * Runs after onCreate, so the layout with the preference list already exists when the XML
     * entries are added.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preference_setting_talk);

        // For each size key, bindPreference attaches the change listener and runs it once to fill
        // the summary; the lookup happens twice, and a key missing from the XML would fail with a
        // NullPointerException in bindPreference.
        String []  keys = new String [] {"setting_talk_example_font_size", "setting_talk_explanation_font_size", "setting_talk_words_font_size" };
        
        for ( String key : keys) {
        	bindPreference( findPreference(key ) );
        	findPreference(key).setOnPreferenceClickListener(clickListener);
        }

        // The restore entry gets only the click listener, because it holds no value to summarise.
        keys = new String [] {"setting_talk_restore_setting" };
        for ( String key : keys) {
        	findPreference(key).setOnPreferenceClickListener(clickListener);
        }
        
        // Set last, so the bind calls above ran with the flag false and scheduled no scrolling at
        // startup.
        initialized = true;
    }

    @Override
    public void onBackPressed() {    	
    	// Back returns RESULT_OK with an empty intent; the close button only finishes, leaving the
    	// default RESULT_CANCELED.
    	setResult(RESULT_OK, new Intent());
    	finish();
    }
    
    /**
     * Attaches the shared listener, then calls it once with the stored string, passing "" as the
     * fallback; onTalkPreferenceChange turns an empty value into the current TalkFontSettings
     * size.
     */
    private void bindPreference(Preference preference) {
    	preference.setOnPreferenceChangeListener(changeListener);
    	changeListener.onPreferenceChange(preference, PrefUtil.getString( preference.getKey(), "" ) );
    }

    /**
     * Turns the new value into a string and falls back to the current size when it is empty. A
     * linear search then finds the matching entry in the value array, and the title at the same
     * index becomes the summary. Example: values {"14","16","18"} with titles {"S","M","L"}: "16"
     * stops at index 1 giving "M", while "20" runs index up to 3, equal to the length, and leaves
     * summary null.
     */
    private boolean onTalkPreferenceChange(Preference preference, Object newValue) {
    	int index = 0;
    	if (preference instanceof PreferenceCellSettingWordTalk) {
    		// Dialog callbacks pass an int that is autoboxed to Integer, so toString yields plain
    		// digits comparable with the value strings.
    		String value = newValue.toString();
    		PreferenceCellSettingWordTalk talk = (PreferenceCellSettingWordTalk) preference;
    		String key = talk.getKey();
    		// Titles and values must be parallel arrays, because the index found in values is used
    		// directly in titles.
    		String[] titles = PreferenceUtils.getFontSizeEntries(key, true);
    		String[] values = PreferenceUtils.getFontSizeEntries(key, false);
    		// no stored value yet: fall back to the current font size
    		if (value == null || value.length() == 0) {
    			if (key.contentEquals("setting_talk_example_font_size")) {
    				value = String.valueOf(TalkFontSettings.getExampleFontSize());
    			} else if (key.contentEquals("setting_talk_explanation_font_size")) {
    				value = String.valueOf(TalkFontSettings.getExplanationFontSize());
    			} else if (key.contentEquals("setting_talk_words_font_size")) {
    				value = String.valueOf(TalkFontSettings.getWordsFontSize());
    			}
    		}
    		String summary;
    		while (true) {
    			if (index >= values.length) {
    				summary = null;
    				break;
    			}
    			if (values[index].contentEquals(value)) {
    				summary = titles[index];
    				break;
    			}
    			index++;
    		}
    		// Each of the three size keys sets the summary the same way; the restore key leaves it
    		// untouched.
    		if (key.contentEquals("setting_talk_example_font_size")) {
    			talk.setSummary(summary);
    		} else if (key.contentEquals("setting_talk_explanation_font_size")) {
    			talk.setSummary(summary);
    		} else if (key.contentEquals("setting_talk_words_font_size")) {
    			talk.setSummary(summary);
    		} else if (key.contentEquals("setting_talk_restore_setting")) {}
    		// Only after setup: waits 500 ms, then resizes the previews and scrolls to the preview
    		// for this key. Returning true lets the framework keep the new value when it is the
    		// caller.
    		if (initialized) {
    			View view = viewsByKey.get(preference.getKey());
    			views.scrollView.postDelayed(() -> refreshAndReveal(view), 500L);
    		}
    		return true;
    	}
    	if (preference instanceof CheckBoxPreference) {}
    	return true;
    }

    private void refreshAndReveal(View view) {
    	updateSummaries();
    	if (view != null) {
    		views.scrollView.scrollToView(view);
    	}
    }

    /**
     * Returns false for the three dialog keys and true for restore or any other key. For the
     * dialog keys, false means the framework continues its own click handling after the dialog is
     * shown.
     */
    private boolean onTalkPreferenceClick(Preference preference) {
    	boolean result = false;
    	getApplication();
    	switch (preference.getKey()) {
    		case "setting_talk_example_font_size":
    		{
    			// The callback gives the dialog its title, the parallel title/value arrays and the
    			// current size. Only a result of 1 is acted on: it stores the size, resizes the
    			// previews and runs the change listener so the summary and the delayed scroll
    			// follow.
    			OptionDialog dialog = new OptionDialog();
    			dialog.callback = new OptionDialog.Callback() {
    				@Override
    				public String getTitle() {
    					return getResources().getString(R.string.setting_talk_example_font_size_title);
    				}

    				@Override
    				public String[] getTitles() {
    					return getResources().getStringArray(R.array.setting_talk_example_font_size_titles);
    				}

    				@Override
    				public String[] getValues() {
    					return getResources().getStringArray(R.array.setting_talk_example_font_size_values);
    				}

    				@Override
    				public int getSelectedValue() {
    					return TalkFontSettings.getExampleFontSize();
    				}

    				@Override
    				public void onResult(int result, int position, int value) {
    					if (result == 1) {
    						TalkFontSettings.setExampleFontSize(value);
    						updateSummaries();
    						// The int value is boxed here and converted back to a string inside
    						// the listener to match the value array.
    						changeListener.onPreferenceChange(findPreference("setting_talk_example_font_size"), value);
    					}
    				}
    			};
    			dialog.show(getFragmentManager(), "setting_talk_example_font_size");
    			break;
    		}
    		case "setting_talk_explanation_font_size":
    		{
    			OptionDialog dialog = new OptionDialog();
    			dialog.callback = new OptionDialog.Callback() {
    				@Override
    				public String getTitle() {
    					return getResources().getString(R.string.setting_talk_explanation_font_size_title);
    				}

    				@Override
    				public String[] getTitles() {
    					return getResources().getStringArray(R.array.setting_talk_explanation_font_size_titles);
    				}

    				@Override
    				public String[] getValues() {
    					return getResources().getStringArray(R.array.setting_talk_explanation_font_size_values);
    				}

    				@Override
    				public int getSelectedValue() {
    					return TalkFontSettings.getExplanationFontSize();
    				}

    				@Override
    				public void onResult(int result, int position, int value) {
    					if (result == 1) {
    						TalkFontSettings.setExplanationFontSize(value);
    						updateSummaries();
    						changeListener.onPreferenceChange(findPreference("setting_talk_explanation_font_size"), value);
    					}
    				}
    			};
    			dialog.show(getFragmentManager(), "setting_talk_explanation_font_size");
    			break;
    		}
    		case "setting_talk_words_font_size":
    		{
    			OptionDialog dialog = new OptionDialog();
    			dialog.callback = new OptionDialog.Callback() {
    				@Override
    				public String getTitle() {
    					return getResources().getString(R.string.setting_talk_words_font_size_title);
    				}

    				@Override
    				public String[] getTitles() {
    					return getResources().getStringArray(R.array.setting_talk_words_font_size_titles);
    				}

    				@Override
    				public String[] getValues() {
    					return getResources().getStringArray(R.array.setting_talk_words_font_size_values);
    				}

    				@Override
    				public int getSelectedValue() {
    					return TalkFontSettings.getWordsFontSize();
    				}

    				@Override
    				public void onResult(int result, int position, int value) {
    					if (result == 1) {
    						TalkFontSettings.setWordsFontSize(value);
    						updateSummaries();
    						changeListener.onPreferenceChange(findPreference("setting_talk_words_font_size"), value);
    					}
    				}
    			};
    			dialog.show(getFragmentManager(), "setting_talk_words_font_size");
    			break;
    		}
    		case "setting_talk_restore_setting":
    			// Restoring then falls through to the default branch, so this click reports true.
    			restoreDefaults();
    			// falls through
    		default:
    			result = true;
    			break;
    	}
    	return result;
    }

    /**
     * Each preview gets its size from the shared preferences key, with the matching default-value
     * string resource as the fallback.
     */
    final void updateSummaries() {
        SharedPreferences prefs = PrefUtil.getPreferences();

        FontUtils.applyFontSize(this, views.exampleText, prefs, "setting_talk_example_font_size", R.string.setting_talk_example_font_size_value );
        FontUtils.applyFontSize(this, views.explanationText, prefs, "setting_talk_explanation_font_size", R.string.setting_talk_explanation_font_size_value );
        FontUtils.applyFontSize(this, views.wordsText, prefs, "setting_talk_words_font_size", R.string.setting_talk_words_font_size_value );
    }

    /**
     * Clears initialized so the rebinding below schedules no scrolls, then writes each default
     * string into the preferences. Each entry then gets its default value and is rebound, which
     * recomputes its summary. Finally the flag is set again, the scroll view returns to the top
     * and the previews are resized. Each key must map to a PreferenceCellSettingWordTalk, or the
     * cast throws.
     */
    final void restoreDefaults() {
    	initialized = false;
    	
    	SharedPreferences prefs = PrefUtil.getPreferences();

    	String [][] defaultValues = new String [] [] {
    		{ "setting_talk_example_font_size" , getString(R.string.setting_talk_example_font_size_value) },
    		{ "setting_talk_explanation_font_size" , getString(R.string.setting_talk_explanation_font_size_value) },
    		{ "setting_talk_words_font_size" , getString(R.string.setting_talk_words_font_size_value) }
    	};
    	
    	// Each key is written through its own editor and applied separately.
    	for ( String [] info : defaultValues )
    		prefs.edit().putString(info [0] , info[1]).apply();
    	
    	prefs.edit().apply();
    	
    	for ( String [] info : defaultValues ) {
    		PreferenceCellSettingWordTalk preference =(PreferenceCellSettingWordTalk)findPreference(info[0]);
    		preference.setDefaultValue( info[1]);
    		bindPreference(preference);
    	}

    	initialized = true;

    	views.scrollView.scrollTo(0, 0);
    	updateSummaries();
    }
    
    
    /**
     * An inner, non-static class, so its constructor can fill the outer viewsByKey map; it has to
     * be built after the layout is inflated.
     */
    public class TalkViews {
    	public RelativeLayout contentContainer;
    	public DeepScrollView scrollView;
    	public TextView exampleText;
    	public TextView explanationText;
    	public TextView wordsText;
    	public ListView list;
    	public LinearLayout closeButton;
    	public TextView closeText;

    	public TalkViews(View rootView) {
    		contentContainer = (RelativeLayout)rootView.findViewById(R.id.container_content);
    		scrollView = (DeepScrollView)rootView.findViewById(R.id.wd_scroll);
    		exampleText = (TextView)rootView.findViewById(R.id.wd_talk_example_text);
    		explanationText = (TextView)rootView.findViewById(R.id.wd_talk_explanation_text);
    		wordsText = (TextView)rootView.findViewById(R.id.wd_talk_words_text);
    		list = (ListView)rootView.findViewById(android.R.id.list);
    		closeButton = (LinearLayout) rootView.findViewById(R.id.button_close);
    		closeText = (TextView) rootView.findViewById(R.id.textview_button_close);
    		// Sets the close button's label from a string resource rather than from the layout.
    		closeText.setText(R.string.move_to_setting);
    		
    		viewsByKey.put("setting_talk_example_font_size", exampleText);
    		viewsByKey.put("setting_talk_explanation_font_size", explanationText);
    		viewsByKey.put("setting_talk_words_font_size", wordsText);
    		
    		// Removes the gaps between preference rows.
    		list.setDividerHeight(0);

            // Caps the example preview at four lines through ViewUtils, so large sizes do not grow
            // it without limit.
            ViewUtils.setMaxLines(exampleText, 4);
    	}
    }
}
