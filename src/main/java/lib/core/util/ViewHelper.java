package lib.core.util;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * ViewWrapper over a support fragment's root view that also looks up the views inside it. The
 * root is read from the fragment on every call, so a helper made before onCreateView returns
 * works once the view exists.
 */
public class ViewHelper extends ViewWrapper {
    private final Fragment fragment;

    public ViewHelper(Fragment fragment) {
        super(null);
        this.fragment = fragment;
    }

    /**
     * The fragment's current root view, or null before onCreateView or after onDestroyView.
     */
    @Override
    public View getView() {
        return fragment.getView();
    }

    /**
     * Wraps the view with this id under the fragment's root. The wrapper holds null, and its
     * setters do nothing, when the root or the id is missing.
     */
    public ViewWrapper id(int id) {
        View root = getView();
        return new ViewWrapper(root == null ? null : root.findViewById(id));
    }

    /**
     * Same lookup as id(int).
     */
    public ViewWrapper find(int id) {
        return id(id);
    }
}
