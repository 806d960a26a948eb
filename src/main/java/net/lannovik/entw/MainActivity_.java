/*
 * Extends AppState with view-change and background-task wiring. onCreate swaps in its own
 * OnViewChangedNotifier while super.onCreate runs, restores the previous one and then sets the
 * main layout. Each setContentView variant notifies listeners, and this activity listens to
 * itself, so afterViews runs every time content is set. loadInBackground moves the superclass's
 * work onto BackgroundExecutor.
 */
package net.lannovik.entw;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
        extends net.lannovik.entw.AppState
        implements HasViews, OnViewChangedListener
{


	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listeners registered while this notifier is in place, including this activity in
		// initDependencies, attach to viewNotifier. The previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		initDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_main_common);
	}
	
	private void initDependencies(Bundle savedInstanceState) {
		// Runs before super.onCreate, so prefsManager is already set when the superclass's
		// onCreate executes.
		prefsManager = PrefsManager_.getInstance_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Fires once per setContentView call, so setting content a second time repeats afterViews.
		afterViews();
	}

    @Override
    void loadInBackground() {
        // An empty id and serial with zero delay queue the task at once, without serial grouping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadInBackground();
                } catch (Throwable t) {
                    // Throwables from the worker thread go to the default uncaught handler instead
                    // of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
