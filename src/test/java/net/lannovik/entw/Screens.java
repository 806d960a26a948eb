package net.lannovik.entw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Opens screens for a test and closes them after it, so that their timers stop with the test. */
final class Screens {
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The preferences of a user past the first-run guide and the card's new-UI guide; the caller commits. */
    static SharedPreferences.Editor pastTheGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("guide_enabled", false).putInt("new_ui_guide_state", 1);
    }

    static void closeAll() {
        for (ActivityController<?> controller : open) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // A screen that finished itself has gone through these already.
            }
        }
        open.clear();
    }
}
