package net.lannovik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lannovik.service.LockScreenService;

/** When this app is replaced by an update, the lock-screen service is started again. */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            context.startService(new Intent(context, LockScreenService.class));
        }
    }
}
