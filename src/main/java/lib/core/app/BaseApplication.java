package lib.core.app;

import android.app.Application;

/** The app's Application: keeps the running instance for the stores that take no context. */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
