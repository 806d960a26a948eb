/*
 * Full-screen notice dialog with OK, cancel and a "do not show again" check, always shown in
 * English. Either button saves the opt-out through SettingsHelper when the check is set. OK then
 * calls the static callback without closing the dialog, and cancel closes it without calling the
 * callback. create() returns the generated subclass, whose onViewChanged calls refreshContent once
 * the view exists. The dialog also closes in onPause.
 */
package alib.wordcommon.fragment;

import alib.common.util.ScreenUtils;
import alib.wordcommon.R;
import alib.wordcommon.data.SettingsHelper;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.Locale;

import lib.core.fragment.BaseDialogFragment;
import lib.core.util.LocaleHelper;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SearchDialogFragment extends BaseDialogFragment {

    /**
     * Static, so every instance shares it and it outlives any single dialog; set it before
     * showing, and while it is null OK only saves the check.
     */
    public static SearchCallback callback = null;
    private View contentView;
    private ButtonHolder buttons;

    public static SearchDialogFragment create() {
        // Instantiates the generated subclass, because that subclass is what calls refreshContent
        // after the view is created.
        SearchDialogFragment fragment = new SearchDialogFragment_();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Forces English whatever locale the app otherwise uses.
        LocaleHelper.apply(getActivity(), Locale.ENGLISH);

        // requestFeature has to run before the dialog's content is set, which is why it sits here
        // ahead of inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // These flags let the dialog appear over the lock screen and dismiss a non-secure
        // keyguard.
        getDialog().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // With the window made full screen in onResume, this padding places the content 20dp in
        // from the sides, 98dp from the top and 80dp from the bottom.
        getDialog().getWindow().getDecorView().setPadding(ScreenUtils.dpToPx(getActivity(),20),
                ScreenUtils.dpToPx(getActivity(),98),ScreenUtils.dpToPx(getActivity(),20),
                ScreenUtils.dpToPx(getActivity(),80));
        // LayoutInflater returns container itself when container is non-null, and the inflated
        // layout's root otherwise.
        contentView = inflater
                .inflate(R.layout.dialog_tts_notice, container);

        buttons = new ButtonHolder(contentView);

        buttons.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK does not dismiss the dialog; closing is left to the callback or to onPause.
                if (buttons.doNotShowCheck.isChecked())
                    SettingsHelper.disableTtsNotice(getActivity());
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        // CheckedTextView does not toggle itself on click, so this listener flips the checked
        // state.
        buttons.doNotShowCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean check = buttons.doNotShowCheck.isChecked();
                buttons.doNotShowCheck.setChecked(!check);
            }
        });

        buttons.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttons.doNotShowCheck.isChecked())
                    SettingsHelper.disableTtsNotice(getActivity());
                dismiss();
            }
        });

        LinearLayout titlebar = (LinearLayout)contentView.findViewById(R.id.bookmark_dialog_titlebar);
        titlebar.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.round_dialog_top_bg));

        LinearLayout bottomActions = (LinearLayout)contentView.findViewById(R.id.wd_navigator);
bottomActions.setBackgroundDrawable(getResources()
        .getDrawable(R.drawable.round_bottom_white));
        return contentView;
    }

    /**
     * Looks up the three controls once; the casts require these ids to exist in dialog_tts_notice
     * with these widget types.
     */
    class ButtonHolder {
        public LinearLayout cancelButton;
        public LinearLayout okButton;
        public CheckedTextView doNotShowCheck;

        public ButtonHolder(View root) {
            cancelButton = (LinearLayout) root.findViewById(R.id.tts_cancel);
            okButton = (LinearLayout) root.findViewById(R.id.tts_ok);
            doNotShowCheck = (CheckedTextView) root
                    .findViewById(R.id.textview_check_do_not_show_again);
        }
    }

    /**
     * Called by the generated subclass after the view is created; onRefresh has an empty body, so
     * this currently changes nothing.
     */
    public void refreshContent() {
        onRefresh();
    }

    void onRefresh() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        // getAttributes returns WindowManager.LayoutParams, which allows the cast back; both sizes
        // are set before super.onResume so the dialog fills the screen.
        ViewGroup.LayoutParams layoutParams = getDialog().getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        getDialog().getWindow().setAttributes(
                (WindowManager.LayoutParams) layoutParams);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as the screen turning off, closes the dialog.
        dismissAllowingStateLoss();
    }

    public interface SearchCallback {
        public void onConfirm();
    }
}
