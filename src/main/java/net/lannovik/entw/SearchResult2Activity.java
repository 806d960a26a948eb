/*
 * Shows a single word entry as a dimmed, dialog-style activity that can open over the lock screen.
 * onCreate accepts one of two launch forms, looks up the CategoryItem through a lazily created
 * PushMessage service, and binds it into the word content area. In the plain-extras form it also
 * sets the title icon and label from the list type. After that, applyDialogTheme styles the
 * DialogViews holder's views for dark or light mode and for the active numbered theme. onStart and
 * onStop report the visible span to Google Analytics.
 */
package net.lannovik.entw;

import alib.wordcommon.base.BaseDialogActivity;
import alib.wordcommon.layout.WLLayoutWordContentArea;
import alib.wordcommon.layout.ListTypeDispatcher;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.models.ProductData;
import alib.wordcommon.theme.ThemeManager;
import com.ngcommon.base.ViewUtils;
import lib.core.util.StatusBarUtils;
import lib.core.util.LocaleHelper;
import net.lannovik.db.PushMessage;
import net.lannovik.config.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class SearchResult2Activity extends BaseDialogActivity
{
    private String title = null;
    private PushMessage service;
    private CategoryItem categoryItem;
    private ProductData productData;
    private WLLayoutWordContentArea contentArea;
    private DialogViews dialogViews;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LocaleHelper.apply(this, AppSettings.getLanguage());
        // Dims whatever is behind this window and lets it show over the lock screen, dismissing
        // the keyguard.
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because FLAG_DIM_BEHIND is set, this darkens the content behind to 0.65 on a scale where
        // 0 means no dimming and 1 means fully dark.
        getWindow().setDimAmount(0.65F);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, Color.parseColor("#808080"));
        setContentView(R.layout.dialog_search2_show);

        // Must run after setContentView, since DialogViews looks its views up inside the inflated
        // container.
        dialogViews = new DialogViews(findViewById(R.id.container_content_view));
        // Finishing without setResult leaves the caller's result at the default RESULT_CANCELED,
        // unlike the back key below.
        dialogViews.navigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        Bundle optionsBundle = intent.getBundleExtra("bundle");
        // Two launch forms are accepted: a "bundle" extra carrying a parcelable ProductData under
        // "options", or plain "type_list" and "item_id" extras. In the bundle form the title icon
        // and text keep their layout defaults.
        boolean success = optionsBundle != null;
        if(success){
            productData = optionsBundle.getParcelable("options");
            int itemId = productData.getItemId();
            categoryItem = getService().getCategoryItem(itemId);
        }
        else{
            int listType = intent.getIntExtra("type_list", -1);
            int itemId = intent.getIntExtra("item_id", -1);
            // -1 is the value returned when "item_id" is absent; the activity closes and returns
            // at once so nothing is bound to a missing item.
            if(itemId == -1){
                finish();
                return;
            }
            categoryItem = getService().getCategoryItem(itemId);
            // The list type only picks the title icon and label. For example, LEARNED and
            // LEARNED_LEVEL share the learned icon, and any other value, including a missing -1,
            // clears both.
            if(listType == ListTypeDispatcher.FAVORITE){
                dialogViews.navigationIcon.setImageResource(R.drawable.menu_bookmark_icon);
                dialogViews.progressText.setText(getString(R.string.favorite_text));
            }
            else if(listType == ListTypeDispatcher.WRONG){
                dialogViews.navigationIcon.setImageResource(R.drawable.menu_wronganswers_icon_copy);
                dialogViews.progressText.setText(getString(R.string.wrong_text));
            }
            else if(listType == ListTypeDispatcher.UNKNOWN){
                dialogViews.navigationIcon.setImageResource(R.drawable.menu_unknown_icon);
                dialogViews.progressText.setText(getString(R.string.dialog_category_toplevel_unknown_title));
            }
            else if(listType == ListTypeDispatcher.UNCERTAIN){
                dialogViews.navigationIcon.setImageResource(R.drawable.menu_uncertain_icon);
                dialogViews.progressText.setText(getString(R.string.dialog_category_toplevel_uncertain_title));
            }
            else if(listType == ListTypeDispatcher.LEARNED || listType == ListTypeDispatcher.LEARNED_LEVEL){
                dialogViews.navigationIcon.setImageResource(R.drawable.menu_learned_icon);
                dialogViews.progressText.setText(getString(R.string.dialog_category_toplevel_learned_title));
            }
            else{
                // Resource id 0 clears the image rather than loading one.
                dialogViews.navigationIcon.setImageResource(0);
                dialogViews.progressText.setText(null);
            }
        }
        contentArea = (WLLayoutWordContentArea) findViewById(R.id.layout_word_content_area);
        // Both launch paths reach this point with categoryItem looked up through the same service
        // instance.
        contentArea.bind(this, this, false, categoryItem);
        applyDialogTheme();
    }

    private void applyDialogTheme(){
        Context appContext = getApplicationContext();
        // Dark and light themes pick matching selector drawables and text colors for the navigator
        // and the close button.
        if (ThemeManager.isDarkTheme(appContext)) {
            dialogViews.navigator.setBackgroundResource(R.drawable.selector_button_dialog_action_left_right_black);
            dialogViews.closeButton.setTextColor(getResources().getColor(R.color.dialog_bottom_button_textcolor_black));
        } else {
            dialogViews.navigator.setBackgroundResource(R.drawable.selector_button_dialog_action_left_right_light);
            dialogViews.closeButton.setTextColor(getResources().getColor(R.color.dialog_bottom_button_textcolor_light));
        }

        // ThemeManager decides which callback runs; each callback only swaps the title bar
        // background to the drawable of the same number.
        ThemeManager.dispatchTheme(appContext, new ThemeManager.ThemeChangeListener() {
            @Override
            public void onTheme1() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_1);
            }

            @Override
            public void onTheme2() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_2);
            }

            @Override
            public void onTheme3() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_3);
            }

            @Override
            public void onTheme4() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_4);
            }

            @Override
            public void onTheme5() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_5);
            }

            @Override
            public void onTheme6() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_6);
            }

            @Override
            public void onTheme7() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_7);
            }

            @Override
            public void onTheme8() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_8);
            }

            @Override
            public void onTheme9() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_9);
            }

            @Override
            public void onTheme10() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_10);
            }

            @Override
            public void onTheme11() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_11);
            }

            @Override
            public void onTheme12() {
                dialogViews.titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_12);
            }
        });
    }

    /**
     * Created on first use and cached in the field, so both launch paths and any later callers
     * share one instance built for the current user id.
     */
    public PushMessage getService(){
        if(service == null)
            service = new PushMessage(false, AppState.getInstance().userId);
        return service;
    }

    @Override
    public void onBackPressed(){
        // Back reports RESULT_OK to a caller that started this activity for a result, while a
        // navigator tap leaves the default canceled result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Inner rather than static so that the constructor can reach the activity's application
     * context when setting the font.
     */
    public class DialogViews
    {
        public RelativeLayout titleBar;
        public ImageView navigationIcon;
        public TextView progressText;
        public LinearLayout navigator;
        public TextView closeButton;

        public DialogViews(View contentView){
            // All lookups are scoped to the passed content view; an id missing from it yields
            // null.
            titleBar = (RelativeLayout) contentView.findViewById(R.id.bookmark_dialog_titlebar);
            navigationIcon = (ImageView) contentView.findViewById(R.id.imageview_navigation_icon);
            progressText = (TextView) contentView.findViewById(R.id.progress_text);
            navigator = (LinearLayout) contentView.findViewById(R.id.wd_navigator);
            closeButton = (TextView) contentView.findViewById(R.id.close_button);
            // Applies the Quicksand bold font at the given path to the close button's text.
            ViewUtils.setFont(getApplicationContext(), closeButton, "font/Quicksand-Bold.ttf");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics records the span while the
        // activity is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the inherited contentController reference before the base class tears down.
        contentController = null;
        super.onDestroy();
    }
}
