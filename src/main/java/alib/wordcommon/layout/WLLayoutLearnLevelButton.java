/*
 * Builds a bar of three learn-level buttons and saves the tapped level through ThemeManager. bind
 * inflates the layout, wraps its views in LearnLevelViews and wires the buttons to recordLevel
 * with levels 1, 2 and 3. recordLevel asks the LevelSource for the current book and category and
 * saves the level. The save callback calls updateSelection to mark the matching button, then
 * refreshes RecordLoader with a value mapped from the returned level. The other public methods
 * restyle, show or hide the buttons, and all of them need bind to have run.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.util.FontUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ngcommon.base.GradientUtils;

import lib.core.ui.ThemeApplier;

public class WLLayoutLearnLevelButton extends LinearLayout {
    private Context context;
    private LearnLevelViews views;
    private View rootView;
    /**
     * Queried on each tap, so a level is saved against whatever book and category it reports at
     * that moment; if null, taps still give feedback but save nothing.
     */
    private LevelSource levelSource;

    public WLLayoutLearnLevelButton(Context context) {
        this(context, null);
    }

    public WLLayoutLearnLevelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLLayoutLearnLevelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LevelSource {
        WordDatabase getBook();

        CategoryItem getCategory();
    }

    public void bind(Context context, LevelSource levelSource) {
        this.context = context;
        this.levelSource = levelSource;
        ThemeApplier.apply(this.context, ThemeManager.getThemeSetting());
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        // The layout is inflated without a parent, so its XML root params are dropped;
        // MATCH_PARENT width with WRAP_CONTENT height is set explicitly on the next line.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_learnlevel_button, null, false);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.rootView = rootView;
        this.addView(this.rootView);

        views = new LearnLevelViews(this.rootView);

        // Each listener plays feedback on the tapped button before recording, so the feedback runs
        // even when levelSource is null and nothing is saved.
        views.unknownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FontUtils.playFeedback(WLLayoutLearnLevelButton.this.context, views.unknownButton);
                recordLevel(1);
            }
        });

        views.uncertainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FontUtils.playFeedback(WLLayoutLearnLevelButton.this.context, views.uncertainButton);
                recordLevel(2);
            }
        });

        views.learnedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FontUtils.playFeedback(WLLayoutLearnLevelButton.this.context, views.learnedButton);
                recordLevel(3);
            }
        });
    }

    /**
     * Returns without doing anything when there is no levelSource. Book and category are captured
     * in final locals, so the callback refreshes the selection for the category that was actually
     * saved.
     */
    private void recordLevel(int level) {
        if (levelSource != null) {
            final WordDatabase book = levelSource.getBook();
            final CategoryItem category = levelSource.getCategory();
            ThemeManager.saveLevel(context, book, category, level, new ThemeManager.RecordCallback() {
                @Override
                public void onRecorded(boolean success, int learnLevel) {
                    updateSelection(category);

                    // Maps the returned level to a RecordLoader argument: 2 gives 1, 3 gives 2, 1
                    // gives 4 and 4 gives 3; any other value triggers no refresh. For example,
                    // tapping the learned button saves 3, and if the callback reports 3 it calls
                    // refresh(2). The selection update above runs first, whatever success is.
                    if (learnLevel == 2)
                        RecordLoader.refresh(1);
                    else if (learnLevel == 3)
                        RecordLoader.refresh(2);
                    else if (learnLevel == 1)
                        RecordLoader.refresh(4);
                    else if (learnLevel == 4)
                        RecordLoader.refresh(3);
                }
            });
        }
    }

    /**
     * Selection is set inside the loadSelection callback: at most one button ends up selected, and
     * a level outside 1 to 3 clears all three. Label visibility is set outside that callback and
     * depends only on the preference.
     */
    public void updateSelection(CategoryItem category) {
        ThemeManager.loadSelection(context, category, new ThemeManager.SelectionCallback() {
            @Override
            public void onSelected(boolean success, int selectedLevel) {
                views.unknownButton.setSelected(selectedLevel == 1);
                views.uncertainButton.setSelected(selectedLevel == 2);
                views.learnedButton.setSelected(selectedLevel == 3);
            }
        });

        boolean visual = PreferenceUtils.isLearnLevelEnabled(context);
        views.unknownText.setVisibility(visual ? VISIBLE : GONE);
        views.uncertainText.setVisibility(visual ? VISIBLE : GONE);
        views.learnedText.setVisibility(visual ? VISIBLE : GONE);
    }

    public void applyVisibility() {
        if (PreferenceUtils.shouldShowAllLevels())
            showAllButtons();
        else
            showLearnedOnly();
    }

    /**
     * In the dark theme, a five-stop top-to-bottom gradient is tried, and if applying it throws,
     * the last stop is used as a solid color. The light branch sets the last light stop as a solid
     * color first, then tries the gradient, and falls back to that same color.
     */
    public void applyBackground() {
        if (ThemeManager.isDarkTheme(context)) {
            try {
                GradientUtils.applyGradient(views.container, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.ntheme_background_main_content_dark_gradient1), getResources().getColor(R.color.ntheme_background_main_content_dark_gradient2), getResources().getColor(R.color.ntheme_background_main_content_dark_gradient3), getResources().getColor(R.color.ntheme_background_main_content_dark_gradient4), getResources().getColor(R.color.ntheme_background_main_content_dark_gradient5)});
            } catch (Exception e) {
                views.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_dark_gradient5));
            }
        } else {
            views.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light_gradient5));
            try {
                GradientUtils.applyGradient(views.container, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.ntheme_background_main_content_light_gradient1), getResources().getColor(R.color.ntheme_background_main_content_light_gradient2), getResources().getColor(R.color.ntheme_background_main_content_light_gradient3), getResources().getColor(R.color.ntheme_background_main_content_light_gradient4), getResources().getColor(R.color.ntheme_background_main_content_light_gradient5)});
            } catch (Exception e) {
                views.container.setBackgroundColor(getResources().getColor(R.color.ntheme_background_main_content_light_gradient5));
            }
        }
    }

    /**
     * Also redoes the background, so a theme switch needs only this call. Icons switch between
     * black and light selector drawables, whose selected state comes from updateSelection.
     */
    public void applyTheme() {
        applyBackground();

        if (ThemeManager.isDarkTheme(context)) {
            views.unknownIcon.setImageResource(R.drawable.selector_main_learnlevel_unknown_black);
            views.uncertainIcon.setImageResource(R.drawable.selector_main_learnlevel_uncertain_black);
            views.learnedIcon.setImageResource(R.drawable.selector_main_learnlevel_learned_black);
        } else {
            views.unknownIcon.setImageResource(R.drawable.selector_main_learnlevel_unknown_light);
            views.uncertainIcon.setImageResource(R.drawable.selector_main_learnlevel_uncertain_light);
            views.learnedIcon.setImageResource(R.drawable.selector_main_learnlevel_learned_light);
        }
    }

    public void showAllButtons() {
        views.unknownButton.setVisibility(VISIBLE);
        views.uncertainButton.setVisibility(VISIBLE);
        views.learnedButton.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden buttons' space, so the learned button stays
     * where it sits when all three are shown.
     */
    public void showLearnedOnly() {
        views.unknownButton.setVisibility(INVISIBLE);
        views.uncertainButton.setVisibility(INVISIBLE);
        views.learnedButton.setVisibility(VISIBLE);
    }

    /**
     * Caches the container, the three buttons, their icons and their labels by id. The unknown,
     * uncertain and learned views match levels 1, 2 and 3 in recordLevel and updateSelection.
     */
    class LearnLevelViews {
        public RelativeLayout container;
        public LinearLayout unknownButton;
        public LinearLayout uncertainButton;
        public LinearLayout learnedButton;

        public ImageView unknownIcon;
        public ImageView uncertainIcon;
        public ImageView learnedIcon;

        public TextView unknownText;
        public TextView uncertainText;
        public TextView learnedText;

        LearnLevelViews(View rootView) {
            container = (RelativeLayout) rootView.findViewById(R.id.wd_bottom_action_container);

            unknownButton = (LinearLayout) rootView.findViewById(R.id.button_learnlevel_unknown);
            uncertainButton = (LinearLayout) rootView.findViewById(R.id.button_learnlevel_uncertain);
            learnedButton = (LinearLayout) rootView.findViewById(R.id.button_learnlevel_learned);

            unknownIcon = (ImageView) rootView.findViewById(R.id.imageview_button_learnlevel_unknown);
            uncertainIcon = (ImageView) rootView.findViewById(R.id.imageview_button_learnlevel_uncertain);
            learnedIcon = (ImageView) rootView.findViewById(R.id.imageview_button_learnlevel_learned);

            unknownText = (TextView) rootView.findViewById(R.id.textview_button_learnlevel_unknown);
            uncertainText = (TextView) rootView.findViewById(R.id.textview_button_learnlevel_uncertain);
            learnedText = (TextView) rootView.findViewById(R.id.textview_button_learnlevel_learned);
        }
    }
}
