/*
 * Builds a themed list dialog: the user taps one row, the position goes to an optional listener,
 * and the dialog closes. newInstance stores the items, title, icon, button style and theme pair in
 * plain fields. onCreateView builds and sizes the layout and applies the theme colours, and
 * onActivityCreated then sets the title and icon and attaches the list adapter. onActivityCreated
 * uses listView, which only onCreateView assigns, so the view must be created first. When
 * dismissOnPause is set, the dialog closes in onPause.
 */
package alib.wordcommon.dialog;

import alib.wordcommon.R;
import alib.wordcommon.theme.ThemeManager;
import alib.common.util.ScreenUtils;

import com.ngcommon.base.ViewUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.core.fragment.BaseDialogFragment;
import lib.core.util.LocaleHelper;
import lib.core.util.Logger;

public class ActionListDialogFragment extends BaseDialogFragment {
    /**
     * Receives the zero-based position of the tapped row; it is called before the dialog dismisses
     * itself.
     */
    public interface ActionClickListener {
        public void onClick(int position);
    }

    /**
     * When true, onPause closes the dialog, so it does not outlive its host going to the
     * background; it is package-private, so other code in this package can turn it off.
     */
    boolean dismissOnPause = true;

    /**
     * Row layout handed to the ArrayAdapter; it must contain a TextView with id
     * android.R.id.text1, because getView colours that view.
     */
    int itemLayoutId = R.layout.dialog_list_item_medium_text_1;

    /**
     * May stay null; a tap then only dismisses the dialog.
     */
    ActionListDialogFragment.ActionClickListener listener;
    private View rootView;
    private RelativeLayout titleBar;
    private ListView listView;
    private String title = null;
    private int iconResId = 0;
    private ButtonStyle buttonMode = ButtonStyle.BUTTON1;
    /**
     * Held by reference and read directly by the adapter, so it must be non-null by
     * onActivityCreated; an empty array gives an empty list.
     */
    private String[] items;
    WebView webView;
    /**
     * Only the first element is read, for the log line in newInstance.
     */
    Pair<String, Integer> themePair;


    /**
     * A iconResId of 0 means no icon and a null title means no title. themePair must be non-null
     * because it is logged here.
     */
    public static ActionListDialogFragment newInstance(int iconResId, String title,
                                                       String[] items, ButtonStyle buttonMode, Pair<String, Integer> themePair) {
        // Values go into instance fields rather than an arguments Bundle, so they exist only on
        // this object.
        ActionListDialogFragment f = new ActionListDialogFragment();
        f.items = items;
        f.title = title;
        f.iconResId = iconResId;
        f.buttonMode = buttonMode;
        f.themePair = themePair;
        Logger.debug("ActionList themeName=>f " + themePair.first);
        return f;
    }

    /**
     * Returns this so the call can be chained, as in newInstance(...).setOnActionListener(l).
     */
    public ActionListDialogFragment setOnActionListener(ActionClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflation, so strings resolved while inflating, and the
        // bookmark title compared below, use ThemeManager's locale.
        LocaleHelper.apply(getActivity(), ThemeManager.getLocale());
        // createView comes from the base class; the views it returns are dereferenced below
        // without null checks, except R.id.subtitle.
        rootView = createView(inflater, container, buttonMode);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.dialog_titlebar);
        // Sets the theme-1 background as a default; observeTheme at the end replaces it with the
        // drawable for the current theme.
        titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_1);
        // The cast requires the title bar's parent to be a LinearLayout; the bar gets a fixed
        // width of 270dp and a 50dp top margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        params.width = ScreenUtils.dpToPx(getActivity(),270);
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        params.setMargins(0, ScreenUtils.dpToPx(getActivity(), 50),0,0);
        titleBar.setLayoutParams(params);

        ViewGroup content = (ViewGroup) rootView.findViewById(android.R.id.content);
        // attachToRoot is true, so the list content is added into the content container, and the
        // ListView is then looked up inside it.
        inflater.inflate(R.layout.dialog_list_content, content, true);
        listView = (ListView) content.findViewById(android.R.id.list);

        LinearLayout bottomActions = (LinearLayout) rootView.findViewById(R.id.subtitle);
        // R.id.subtitle is the only lookup here that is null-checked, so layouts without it just
        // skip the hide.
        if (bottomActions != null && buttonMode == ButtonStyle.BUTTON0) {
            bottomActions.setVisibility(View.GONE);
        }

        // Matched against the localized bookmark-menu title. The dialog then swaps to the second
        // button container, sized 270dp wide with a 50dp bottom margin to mirror the title bar,
        // and a tap anywhere on that container dismisses the dialog.
        if (title != null && title.equals(getResources().getString(R.string.dialog_items_bookmark_menu_title))) {
            rootView.findViewById(R.id.dialog_button_container2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dialog_button_container).setVisibility(View.GONE);
            LinearLayout buttonContainer = (LinearLayout) rootView.findViewById(R.id.dialog_button_container2);
            LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
            actionParams.width = ScreenUtils.dpToPx(getActivity(), 270);
            actionParams.setMargins(0, 0, 0, ScreenUtils.dpToPx(getActivity(), 50));
            listView.setDivider(getResources().getDrawable(R.drawable.dialog_list_view_divider));
            // setDividerHeight takes pixels, so this is a one-pixel line at any density.
            listView.setDividerHeight(1);
            buttonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bottom));
            buttonContainer.setLayoutParams(actionParams);
            buttonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        webView = (WebView) rootView.findViewById(R.id.categoryWebview);
        // The web view is hidden on every path through this dialog.
        webView.setVisibility(View.GONE);
        ViewUtils.setFont(getContext(), (TextView) rootView.findViewById(R.id.dialog_close_button2)
                , "font/Quicksand-Bold.ttf");

        // Runs last because the theme callbacks use rootView and titleBar, which are only set
        // above.
        observeTheme();
        return rootView;
    }

  /**
   * Odd-numbered themes pass true and even ones false. The flag picks the close button's text
   * colour and background and the colour of its divider.
   */
  private void applyButtonStyle(boolean dark) {
    if (dark) {
      ((TextView) rootView.findViewById(R.id.dialog_close_button2)).setTextColor(Color.parseColor("#ffffff"));
      rootView.findViewById(R.id.dialog_close_button2).setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_action_left_right_button_bk));
      rootView.findViewById(R.id.bottom_actions_divider2).setBackgroundColor(Color.parseColor("#dbdbdb"));
    } else {
      ((TextView) rootView.findViewById(R.id.dialog_close_button2)).setTextColor(Color.parseColor("#24234f"));
      rootView.findViewById(R.id.dialog_close_button2).setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_action_left_right_button));
      rootView.findViewById(R.id.bottom_actions_divider2).setBackgroundColor(Color.parseColor("#808080"));
    }
  }

  private void observeTheme() {
    // Each onThemeN handler pairs applyButtonStyle with the title-bar drawable numbered N, for
    // example onTheme4 gives applyButtonStyle(false) and ntheme_4.
    ThemeManager.dispatchTheme(getContext()
        , new ThemeManager.ThemeChangeListener() {
          @Override
          public void onTheme1() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_1);
          }

          @Override
          public void onTheme2() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_2);
          }

          @Override
          public void onTheme3() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_3);
          }

          @Override
          public void onTheme4() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_4);
          }

          @Override
          public void onTheme5() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_5);
          }

          @Override
          public void onTheme6() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_6);
          }

          @Override
          public void onTheme7() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_7);
          }

          @Override
          public void onTheme8() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_8);
          }

          @Override
          public void onTheme9() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_9);
          }

          @Override
          public void onTheme10() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_10);
          }

          @Override
          public void onTheme11() {
            applyButtonStyle(true);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_11);
          }

          @Override
          public void onTheme12() {
            applyButtonStyle(false);
            titleBar.setBackgroundResource(R.drawable.selector_background_dialog_top_ntheme_12);
          }
        });
  }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Title and icon are set here, after the activity exists, through the base class's
        // setTitle and setIcon; a null title and an icon id of 0 skip each one.
        if (title != null) {
            setTitle(title);
        }
        if (iconResId != 0) {
            setIcon(iconResId);
        }

        // The position is passed to the listener first, then the dialog dismisses whether or not a
        // listener is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(position);
                }
                dismiss();
            }
        });
        // getItem and getCount are overridden to read the items field directly, and getItemId
        // returns the position, so row 2 has id 2.
        listView.setAdapter(new ArrayAdapter(getActivity(), itemLayoutId, items) {

            public Object getItem(int position) {
                return itemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView may reuse convertView, so the colours are set again on every call
                // and a recycled row takes on the current theme.
                final View view = super.getView(position, convertView, parent);
                ThemeManager.dispatchTheme(getContext(), new ThemeManager.ThemeChangeListener() {
                    @Override
                    public void onTheme1() {
                        view.findViewById(android.R.id.text1)
                                .setBackgroundColor(getResources().getColor(R.color.cell_background_color_black));

                        ((TextView)view.findViewById(android.R.id.text1))
                                .setTextColor(getResources().getColor(R.color.cell_textcolor_main_black));
                    }

                    @Override
                    public void onTheme2() {
                        view.findViewById(android.R.id.text1)
                                .setBackgroundColor(getResources().getColor(R.color.cell_background_color_light));

                        ((TextView)view.findViewById(android.R.id.text1))
                                .setTextColor(getResources().getColor(R.color.cell_textcolor_main_light));;
                    }

                    // Odd themes reuse the colours of onTheme1 and even themes those of onTheme2,
                    // which keeps rows in step with the dark and light split in applyButtonStyle.
                    @Override
                    public void onTheme3() {
                        onTheme1();
                    }

                    @Override
                    public void onTheme4() {
                        onTheme2();
                    }

                    @Override
                    public void onTheme5() {
                        onTheme1();
                    }

                    @Override
                    public void onTheme6() {
                        onTheme2();
                    }

                    @Override
                    public void onTheme7() {
                        onTheme1();
                    }

                    @Override
                    public void onTheme8() {
                        onTheme2();
                    }

                    @Override
                    public void onTheme9() {
                        onTheme1();
                    }

                    @Override
                    public void onTheme10() {
                        onTheme2();
                    }

                    @Override
                    public void onTheme11() {
                        onTheme1();
                    }

                    @Override
                    public void onTheme12() {
                        onTheme2();
                    }

                });

                return view;
            }


            @Override
            public long getItemId(int position) {
                return position;
            }

            public String itemAt(int position) {
                // Throws ArrayIndexOutOfBoundsException for a position outside the array.
                return items[position];
            }

            @Override
            public int getCount() {
                return items.length;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // dismissAllowingStateLoss skips the saved-state check that plain dismiss() performs.
        if (dismissOnPause)
            dismissAllowingStateLoss();
    }

}
