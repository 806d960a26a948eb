package com.ngcommon.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text dialog with a title row, a body text and a cancel/OK button pair, built in code. The
 * listener fills in the texts and hears which button was tapped. With setShowsDialog(false) it is
 * shown as a dimmed overlay on top of the activity's content instead of in a dialog window.
 */
public class NGDialogTextView extends DialogFragment {

    /**
     * Set before show. Both names of each callback are accepted: the dialog asks isCancelable and
     * onBindViews, which fall back to isDismissable and onBind.
     */
    public interface Listener {
        /**
         * True for OK (the right button), false for cancel (the left button, the close icon, the
         * back key or a tap outside).
         */
        void onResult(boolean confirmed);

        /**
         * Whether the back key or a tap outside may close the dialog.
         */
        default boolean isCancelable() {
            return isDismissable();
        }

        default boolean isDismissable() {
            return true;
        }

        /**
         * Called once the views exist, before the dialog shows, to set texts and colours.
         */
        default void onBindViews(LinearLayout root, TextView title, ImageView icon, TextView content,
                TextView leftButton, TextView rightButton) {
            onBind(root, title, icon, content, leftButton, rightButton);
        }

        default void onBind(LinearLayout root, TextView title, ImageView close, TextView content,
                TextView leftButton, TextView rightButton) {
        }
    }

    public Listener listener;

    /**
     * The title row (title text and close icon). headerView and titleView are the same view.
     */
    public LinearLayout headerView;
    public LinearLayout titleView;

    /**
     * The dialog's whole box, whose background shows behind every row. bodyView and
     * backgroundView are the same view.
     */
    public LinearLayout bodyView;
    public LinearLayout backgroundView;

    /**
     * Only set while shown as an overlay; it is added to the activity's content view.
     */
    private FrameLayout overlay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean cancelable = listener == null || listener.isCancelable();
        setCancelable(cancelable);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(20), dp(16), dp(12), 0);
        TextView title = new TextView(getActivity());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView icon = new ImageView(getActivity());
        icon.setOnClickListener(v -> finish(false));
        header.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(getActivity());
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(dp(20), dp(16), dp(20), dp(20));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView leftButton = createButton(android.R.string.cancel);
        leftButton.setOnClickListener(v -> finish(false));
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        TextView rightButton = createButton(android.R.string.ok);
        rightButton.setOnClickListener(v -> finish(true));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = header;
        titleView = header;
        bodyView = root;
        backgroundView = root;

        if (listener != null) {
            listener.onBindViews(root, title, icon, content, leftButton, rightButton);
        }

        if (getShowsDialog()) {
            return root;
        }
        // Without a dialog window the box sits centred on a dimmed layer that takes every touch,
        // so the screen behind it cannot be used while it shows.
        overlay = new FrameLayout(getActivity());
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> {
            if (cancelable) {
                finish(false);
            }
        });
        root.setClickable(true);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        boxParams.leftMargin = dp(32);
        boxParams.rightMargin = dp(32);
        overlay.addView(root, boxParams);
        return overlay;
    }

    /**
     * Shown without a dialog window, the fragment has no container, so its view is put on top of
     * the activity's content here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (overlay != null && overlay.getParent() == null) {
            ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
            if (content != null) {
                content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Closes the dialog, then reports the result.
     */
    private void finish(boolean confirmed) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onResult(confirmed);
        }
    }

    private TextView createButton(int textResId) {
        TextView button = new TextView(getActivity());
        button.setText(textResId);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.BLACK);
        return button;
    }

    private int dp(int value) {
        return (int) DisplayUtils.dpToPx(getActivity(), value);
    }
}
