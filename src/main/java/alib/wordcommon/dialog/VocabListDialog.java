package alib.wordcommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import alib.wordcommon.R;

/** The menu of word lists: bookmarks, wrong answers, don't know, uncertain, learned. */
public class VocabListDialog extends DialogFragment {
    public Listener listener;

    public interface Listener {
        /** The index of the chosen list, 0 to 4. */
        void onSelected(int selection);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_vocab_list_title)
                .setItems(R.array.dialog_vocab_list_items, (dialog, which) -> listener.onSelected(which))
                .create();
    }
}
