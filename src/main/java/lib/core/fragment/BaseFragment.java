/*
 * Base fragment that logs lifecycle steps under the concrete class's simple name and holds a
 * ViewHelper built for the fragment. The helper is created in initView when a subclass calls it,
 * and otherwise in onActivityCreated.
 */
package lib.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import lib.core.util.Logger;
import lib.core.util.ViewHelper;

public abstract class BaseFragment extends Fragment
{
    /**
     * Computed per instance from the runtime class, so the logs show the subclass name.
     */
    private final String tag = getClass().getSimpleName();
    public ViewHelper viewHelper;

    @Deprecated
    public void logEvent(final String category, final String action, final String label)
    {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Sets up viewHelper; onActivityCreated does it too for a fragment that has no initView step.
	 */
	public void initView()
	{
        Logger.log(tag + ".initView");
        // Calling initView again replaces the existing helper; only onActivityCreated checks for
        // null before creating one.
        viewHelper = new ViewHelper(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log(tag + ".onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		if (viewHelper == null) {
			viewHelper = new ViewHelper(this);
		}
	}

    /** The lookup that AndroidAnnotations' {@code HasViews} asks of the generated subclasses. */
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Null when the fragment has no view yet or its view has been torn down.
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        Logger.log(tag + ".onDestroy");
        super.onDestroy();
    }
}
