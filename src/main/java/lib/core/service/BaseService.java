/*
 * Sets up a started service that keeps two receivers from subclass factories while it lives: one
 * for screen on and off, one for packages added or replaced. onDestroy unregisters both, then
 * broadcasts the subclass's restart action to its restart receiver, which starts the service
 * again. onBind returns null, so clients cannot bind to it.
 */
package lib.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import lib.core.receiver.BaseRestartReceiver;

/**
 * A service that stays alive: it listens to the screen (its lock-screen receiver) and to package
 * changes while it runs, and asks its restart receiver to start it again when it is destroyed.
 */
public abstract class BaseService extends Service {
    private BroadcastReceiver lockScreenReceiver;
    private BroadcastReceiver packageReceiver;

    protected abstract BroadcastReceiver createPackageReceiver();

    protected abstract BroadcastReceiver createLockScreenReceiver();

    protected abstract String getActionPrefix();

    protected abstract Class<? extends BaseRestartReceiver> getRestartReceiverClass();

    protected abstract String getRestartAction();

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenReceiver = createLockScreenReceiver();
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, screen);
        packageReceiver = createPackageReceiver();
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, and the filter matches them only once this
        // scheme is added.
        packages.addDataScheme("package");
        registerReceiver(packageReceiver, packages);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so onDestroy must not run unless onCreate
        // completed.
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(packageReceiver);
        // Explicit intent naming the restart receiver class, so it is delivered to that receiver.
        sendBroadcast(new Intent(this, getRestartReceiverClass()).setAction(getRestartAction()));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
