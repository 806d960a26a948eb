/*
 * Gives BaseRestartReceiver LockScreenService through getServiceClass as the service it starts
 * again.
 */
package net.lannovik.receiver;

import android.app.Service;

import lib.core.receiver.BaseRestartReceiver;
import net.lannovik.service.LockScreenService;

/** Starts the lock-screen service again. */
public class RestartReceiver extends BaseRestartReceiver {

    @Override
    protected Class<? extends Service> getServiceClass() {
        return LockScreenService.class;
    }
}
