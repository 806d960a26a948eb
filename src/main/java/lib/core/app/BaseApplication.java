package lib.core.app;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/** The app's Application: keeps the running instance for the stores that take no context. */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The app's analytics tracker. */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
