/*
 * One shared instance builds an ongoing, low-importance notification from the application context.
 * Each call registers the channel first and then builds against that channel id. The tap action is
 * the package's launch intent, wrapped in an immutable PendingIntent.
 */
package alib.wordcommon.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import alib.wordcommon.R;
import lib.core.app.BaseApplication;

/** The notification that the lock-screen service shows while it runs; a tap opens the app. */
public class NotificationHelper {
    /**
     * The same id must reach both createNotificationChannel and the Builder, or the notification
     * has no registered channel.
     */
    private static final String CHANNEL = "lock_screen";
    private static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    public Notification createNotification() {
        Context context = BaseApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists updates that channel rather than adding a second
        // one, so calling this on every build is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.lock_screen_channel), NotificationManager.IMPORTANCE_LOW));
        // This is the same entry activity the home launcher opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.setting_sound_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.lock_screen_notification))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
    }
}
