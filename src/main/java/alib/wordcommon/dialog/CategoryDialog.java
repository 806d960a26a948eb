/*
 * Builds a multi-choice list of every category, sorted by position, with the categories that a
 * fresh WordDatabase restored from preferences ticked. Each tick is tracked in the checked array,
 * and OK turns the ticked rows back into Category objects for the listener. The neutral button
 * opens a second list of four learn levels instead. The dialog itself saves nothing, and listener
 * must be set before any button is pressed.
 */
package alib.wordcommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import alib.wordcommon.R;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.model.Category;

/**
 * Chooses what the card studies: the categories to browse (OK), or one of the learn-level lists
 * (the learn-level button). Cancel reports action 0.
 */
public class CategoryDialog extends DialogFragment {
    public Listener listener;

    public interface Listener {
        /** action 1 with the chosen categories, or 0 with null when cancelled. */
        void onCategoriesSelected(int selectedAction, Set<Category> selectedSet);

        /** A category type: 1 don't know and uncertain, 2 don't know, 3 uncertain, 4 learned. */
        void onFilterSelected(int selectedAction);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WordDatabase database = new WordDatabase(getActivity());
        List<Category> categories = new ArrayList<>(database.getDefaultCategories());
        // getDefaultCategories returns a HashSet, which loses order; sorting by position restores
        // the order of the categories table.
        categories.sort((a, b) -> Integer.compare(a.position, b.position));
        Set<Integer> selectedIds = new HashSet<>();
        // Selection is matched by id, so the ticks do not depend on how Category defines equality.
        for (Category category : database.getSelectedCategories()) selectedIds.add(category.id);
        String[] titles = new String[categories.size()];
        boolean[] checked = new boolean[categories.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = categories.get(i).title;
            checked[i] = selectedIds.contains(categories.get(i).id);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_category_title)
                .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Set<Category> chosen = new HashSet<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) chosen.add(categories.get(i));
                    // An OK with nothing ticked is reported as action 0 with null, exactly like
                    // Cancel.
                    listener.onCategoriesSelected(chosen.isEmpty() ? 0 : 1, chosen.isEmpty() ? null : chosen);
                })
                .setNeutralButton(R.string.dialog_category_learn_levels, (dialog, which) -> showLevels())
                .setNegativeButton(R.string.cancel_string, (dialog, which) -> listener.onCategoriesSelected(0, null))
                .create();
    }

    private void showLevels() {
        String[] levels = {
                getString(R.string.dialog_category_toplevel_unknown_uncertain_title),
                getString(R.string.dialog_category_toplevel_unknown_title),
                getString(R.string.dialog_category_toplevel_uncertain_title),
                getString(R.string.dialog_category_toplevel_learned_title)};
        // which runs 0 to 3, so which + 1 gives types 1 to 4 in the order of levels; for example,
        // the learned row, index 3, reports 4.
        new AlertDialog.Builder(getActivity())
                .setItems(levels, (dialog, which) -> listener.onFilterSelected(which + 1))
                .show();
    }
}
