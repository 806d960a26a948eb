package lib.core.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the service again: after it was destroyed (its restart action) and after the device boots. */
public abstract class BaseRestartReceiver extends BroadcastReceiver {

    protected abstract Class<? extends Service> getServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, getServiceClass()));
    }
}
