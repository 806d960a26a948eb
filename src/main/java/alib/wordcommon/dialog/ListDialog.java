/*
 * Lists the words being studied so that one can be jumped to. Category type 5 lists the item keys
 * of the browsing session; any other type lists the headwords of the learn-level records of that
 * type. A tap reports the row index through the listener method that matches the source.
 */
package alib.wordcommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import org.json.JSONArray;

import alib.wordcommon.R;
import alib.wordcommon.data.RecordLoader;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.util.PreferenceUtils;

/**
 * The words being studied, to jump to one: the words of the chosen categories
 * (onItemSelected at WordDatabase.PRIMARY_LEVEL), or those of the learn-level list in use
 * (onPositionSelected with the word's index).
 */
public class ListDialog extends DialogFragment {
    public Listener listener;

    public interface Listener {
        void onItemSelected(int level1, int level2, int level3);

        void onPositionSelected(int level1, int level2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int categoryType = PreferenceUtils.getCategoryType(getActivity());
        String[] words;
        if (categoryType == 5) {
            // A new WordDatabase rebuilds the session from the saved selection and the current
            // sort order, which is the same order that getPrimaryItemAt reads.
            WordDatabase database = new WordDatabase(getActivity());
            words = new String[database.getItemCount()];
            for (int i = 0; i < words.length; i++) words[i] = database.getPrimaryItemAt(WordDatabase.PRIMARY_LEVEL, i).item.key;
        } else {
            JSONArray[] records = new JSONArray[1];
            // The one-element array lets the lambda hand the list out; it is read at once below,
            // so load must have called back before it returns.
            RecordLoader.load(getActivity(), PreferenceUtils.toRecordType(categoryType), list -> records[0] = list);
            words = new String[records[0].length()];
            for (int i = 0; i < words.length; i++) words[i] = records[0].optJSONObject(i).optString("headword");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_list_title)
                .setItems(words, (dialog, which) -> {
                    // The index arrives as the third argument here, and as the second in
                    // onPositionSelected.
                    if (categoryType == 5) listener.onItemSelected(0, WordDatabase.PRIMARY_LEVEL, which);
                    else listener.onPositionSelected(0, which);
                })
                .create();
    }
}
