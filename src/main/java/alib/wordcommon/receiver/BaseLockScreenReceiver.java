package alib.wordcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Opens the word card when the screen turns on, unless the lock screen is paused: until the
 * setting_onscreen_expire_time_stamp time, or, with a repeat interval
 * (setting_onscreen_timeout_minute), until that many minutes after the card was last opened.
 */
public abstract class BaseLockScreenReceiver extends BroadcastReceiver {

    protected abstract Class<?> getMainActivityClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        if (!isShowTime(prefs, now)) {
            return;
        }
        prefs.edit().putLong("lockscreen_last_shown", now).apply();
        context.startActivity(new Intent(context, getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Whether the card may show now, by the lock-screen setting and its pause timer. */
    static boolean isShowTime(SharedPreferences prefs, long now) {
        if (!prefs.getBoolean("setting_default_lock_enable", true)) {
            return false;
        }
        if (prefs.getLong("setting_onscreen_expire_time_stamp", 0L) > now) {
            return false;
        }
        int repeatMinutes = prefs.getInt("setting_onscreen_timeout_minute", 0);
        return repeatMinutes <= 0 || now - prefs.getLong("lockscreen_last_shown", 0L) >= repeatMinutes * 60_000L;
    }
}
