/*
 * Applies the app language and the saved accent theme, then picks one of two list layouts from the
 * type_list extra and hides the other. The three legacy types drive the legacy layout and the
 * three level types drive the learn-level layout. Tapping a word in either layout opens
 * SearchResult2Activity with the word id and the same list type. A HideModeEvent subscriber is
 * registered with the event bus only between onResume and onPause.
 */
package net.lannovik.entw;

import alib.common.tts.AccentOptions;
import alib.wordcommon.activity.BaseActivity;
import alib.wordcommon.event.EventBus;
import alib.wordcommon.event.HideModeEvent;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.layout.WLLayoutVocabListLearnLevelList;
import alib.wordcommon.layout.WLLayoutVocabListLegacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;

import lib.core.util.LocaleHelper;
import net.lannovik.config.AppSettings;

/**
 * Shows a word list in either the legacy or the learn-level layout, chosen by the "type_list"
 * extra. Every user exit returns RESULT_OK.
 */
public class LearnLevelListActivity extends BaseActivity
{
    static final String TAG = LearnLevelListActivity.class.getSimpleName();
    /**
     * Read once in onCreate and reused by both item listeners, so the detail screen receives the
     * same list type.
     */
    private int listType;
    private WLLayoutVocabListLegacy legacyLayout;
    private WLLayoutVocabListLearnLevelList learnLevelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate so resources loaded during creation use the chosen
        // language.
        LocaleHelper.apply(this, AppSettings.getLanguage());

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView; the second value of the pair from
        // AccentOptions.create is the style, and any exception falls back to the blue main theme.
        try {
            String themeName = AppState.getInstance().getThemeName();
            setTheme(AccentOptions.create(this, themeName, AppSettings.getDefaultTheme()).second);
        } catch (Exception e) { setTheme(R.style.AppTheme_Main_blue); }

        setContentView(R.layout.activity_learnlevellist_common);


        Intent intent = getIntent();
        // A missing extra defaults to LEGACY_PRIMARY, so the legacy layout is shown.
        listType = intent.getIntExtra("type_list", ListTypeDispatcher.LEGACY_PRIMARY);

        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // colour.
        lib.core.util.StatusBarUtils.setColor(this, Color.parseColor(AppSettings.getStatusBarColor(this)));

        legacyLayout = (WLLayoutVocabListLegacy) findViewById(R.id.container_layout_vocablist_legacy);
        learnLevelLayout = (WLLayoutVocabListLearnLevelList) findViewById(R.id.container_layout_learnlevellist);

        // An unknown type goes to the final branch, which finishes without setting a result, so
        // the caller receives RESULT_CANCELED.
        if (listType == ListTypeDispatcher.LEGACY_PRIMARY || listType == ListTypeDispatcher.LEGACY_SECONDARY || listType == ListTypeDispatcher.LEGACY_EXTRA)
        {
            // Legacy mode
            legacyLayout.setVisibility(View.VISIBLE);
            learnLevelLayout.setVisibility(View.GONE);

            legacyLayout.initialize(this, listType, new WLLayoutVocabListLegacy.VocabListListener() {
                @Override
                public void onItemClicked(int id) {
                    // word id
                    Intent intent = new Intent(LearnLevelListActivity.this, SearchResult2Activity.class);
                    intent.putExtra("item_id", id);
                    intent.putExtra("type_list", listType);
                    startActivity(intent);
                }

                @Override
                public void onBottomButtonClicked() {
                    // The legacy layout is released before the result is set and the activity
                    // finishes.
                    legacyLayout.release();
                    setResult(RESULT_OK);  // notify to parent view
                    finish();
                }
            });
        }
        else if (listType == ListTypeDispatcher.LEVEL_PRIMARY || listType == ListTypeDispatcher.LEVEL_SECONDARY || listType == ListTypeDispatcher.LEARNED_LEVEL)
        {
            // New mode
            legacyLayout.setVisibility(View.GONE);
            learnLevelLayout.setVisibility(View.VISIBLE);

            learnLevelLayout.setup(this, listType, new WLLayoutVocabListLearnLevelList.LearnLevelListener() {
                @Override
                public void onItemSelected(int word_id) {
                    Intent intent = new Intent(LearnLevelListActivity.this, SearchResult2Activity.class);
                    intent.putExtra("item_id", word_id);
                    intent.putExtra("type_list", listType);
                    startActivity(intent);
                }

                @Override
                public void onPrimaryAction() {
                    setResult(RESULT_OK);  // notify to parent view
                    finish();   // close this activity
                }
            });
        }
        else
        {
            // Wrong type
            finish();

            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK instead of the default cancel, so the caller refreshes in
        // every case.
        setResult(RESULT_OK);  // notify to parent view
        finish();   // close this activity
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register a single event subscriber
        EventBus.getInstance().register(eventSubscriber);
    }

    @Override
    protected void onPause() {
        // unregister a single event subscriber
        EventBus.getInstance().unregister(eventSubscriber);

        // Paired with the registration in onResume, so each pause removes exactly the subscriber
        // the last resume added.
        super.onPause();
    }

    // subscriber to handle EventBus event
    HideModeSubscriber eventSubscriber = new HideModeSubscriber();
    public class HideModeSubscriber {
        @Subscribe
        public void onHideModeButton(HideModeEvent event) {

        }
    }
}
