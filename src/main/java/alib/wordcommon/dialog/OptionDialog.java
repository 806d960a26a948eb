/*
 * Shows the callback's titles as single-choice rows, with the row whose value string equals the
 * current value checked. A tap reports the row and its value and closes the dialog; Cancel reports
 * position -1 and the unchanged current value.
 */
package alib.wordcommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Arrays;

import alib.wordcommon.R;

/** Chooses one value of a list (a font size); the callback hears the choice (action 1) or cancel (0). */
public class OptionDialog extends DialogFragment {
    public Callback callback;

    public interface Callback {
        String getTitle();

        String[] getTitles();

        String[] getValues();

        int getSelectedValue();

        void onResult(int action, int position, int value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] values = callback.getValues();
        // If the current value is not in values, indexOf gives -1 and no row starts checked; for
        // example, values {"12","14"} with 14 selected gives row 1.
        int selected = Arrays.asList(values).indexOf(String.valueOf(callback.getSelectedValue()));
        return new AlertDialog.Builder(getActivity())
                .setTitle(callback.getTitle())
                .setSingleChoiceItems(callback.getTitles(), selected, (dialog, which) -> {
                    // Each value must parse as an int, or parseInt throws NumberFormatException.
                    callback.onResult(1, which, Integer.parseInt(values[which]));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel_string, (dialog, which) -> callback.onResult(0, -1, callback.getSelectedValue()))
                .create();
    }
}
