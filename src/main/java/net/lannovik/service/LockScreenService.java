/*
 * Fills in the shared base service with this app's package and lock-screen receivers, its action
 * prefix, its restart receiver class and its restart action. Each start command also moves the
 * service to the foreground when a notification can be built.
 */
package net.lannovik.service;

import alib.wordcommon.notification.NotificationHelper;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;

import lib.core.receiver.BaseRestartReceiver;
import lib.core.service.BaseService;

import net.lannovik.entw.AppConstants;
import net.lannovik.receiver.LockScreenReceiver;
import net.lannovik.receiver.PackageReceiver;
import net.lannovik.receiver.RestartReceiver;

/**
 * 잠금 이벤트를 수신하는 서비스.
 *
 */
public class LockScreenService extends BaseService {

    /**
     * 패키지 이벤트 처리용 리시버.
     */
    @Override
    protected BroadcastReceiver createPackageReceiver() {
        return new PackageReceiver();
    }

    /**
     * 잠금 이벤트 처리용 리시버.
     */
    @Override
    protected BroadcastReceiver createLockScreenReceiver() {
        return new LockScreenReceiver();
    }

    @Override
    protected String getActionPrefix() {
        return AppConstants.ACTION_PREFIX;
    }

    /**
     * RestartReceiver 클래스를 반환함.
     */
    @Override
    protected Class<? extends BaseRestartReceiver> getRestartReceiverClass() {
        return RestartReceiver.class;
    }

    /**
     * 서비스 재시작에 사용할 액션값을 반환함.
     */
    @Override
    protected String getRestartAction() {
        // Fixed action string that the base service uses when restarting this service.
        return "RestartReceiver.restart.lockscreen";
    }

    /**
     * 서비스를 가시화함.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 서비스를 가시화.
        Notification noti = NotificationHelper.getInstance().createNotification();
        if (noti != null) {
            // Uses the fixed notification id 1000; when createNotification returns null the
            // service is not moved to the foreground but still goes on to the base handling.
            startForeground(1000, noti);
        }

        // The base class's return value decides how the system treats the service if it is killed,
        // so it is passed through unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
}
