package lib.page.core;

import android.app.Application;
import android.content.Context;

import lib.core.app.BaseApplication;
import lib.page.core.util.CNRSApplication;

/** The Application of the briefing and wordbit libraries: static access to the running app. */
public class BaseApplication2 extends BaseApplication {
    /** Broadcast when a review popup opens from its notification. */
    public static final String ACTION_REVIEW_POPUP = "lib.page.core.action.REVIEW_POPUP";

    public static BaseApplication2 getInstance() {
        return (BaseApplication2) BaseApplication.getInstance();
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Application g() {
        return getInstance();
    }

    /** Which app of the family this is: one of the word apps. */
    public static CNRSApplication currentApplication() {
        return CNRSApplication.Wordbit;
    }
}
