package alib.wordcommon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import alib.wordcommon.R;

/**
 * A notice with one OK button; the click listener hears OK. The message is the given text, or the
 * study-mode refusal (messageType 1) when it is null.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    public ConfirmDialog(Context context, View.OnClickListener onOk, String message, int messageType) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message != null ? message : context.getString(R.string.confirm_study_mode_refused))
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onOk));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
