/*
 * Reacts to screen-on, screen-off and boot broadcasts by showing or hiding the app's lock UI.
 * onReceive first drops every action while a call is active or while use of the current entry
 * isn't agreed. Screen-on opens the UI only when isLockRequired passes, and boot always opens it.
 * Screen-off hides the PIN lock. The lock-time window and the lock expiry time are read from
 * AppPrefs, and isLockPostponed also writes back to it.
 */
package lib.wordbit.monitoring;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import lib.core.util.Logger;
import lib.wordbit.AppComponent;
import lib.wordbit.data.WordEntry;
import lib.wordbit.pinlock.PinLockManager;

import unnamed.AppPrefs;
import unnamed.LicenseManager;

/**
 * 스크린 on/off 일때의 처리들을 핸들링
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    /**
     * True only when no postponement is pending and the clock is outside the lock-time window.
     * Short-circuiting skips the window check whenever a postponement is still running.
     */
    private boolean isLockRequired() { return isLockPostponed() == false && isInLockWindow() == false; }

    private boolean isInLockWindow() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        boolean enabledLockTime = prefs.isLockTimeEnabled();
        String lockTime = prefs.getLockTimeRange();
        boolean isInLockTime = false;
        // Only an 11-character range is parsed, from characters 0-4 and 6-10. Any other length,
        // including an empty string, leaves isInLockTime false.
        if (lockTime.length() == 11) {
            String fromTime = lockTime.substring(0, 5);
            String toTime = lockTime.substring(6, 11);
            long currentTime = LockTimeUtil.nowMinutes();
            long fromTimeValue = LockTimeUtil.parseTime(fromTime, true);
            long toTimeValue = LockTimeUtil.parseTime(toTime, false);
            // When from is greater than to, the window wraps past the end of the day. For example,
            // with from 1320, to 420 and current 60, the check 60 >= 1320 fails but 60 <= 420
            // holds, so the time is in range.
            boolean inRange = fromTimeValue <= toTimeValue
                    ? currentTime >= fromTimeValue && currentTime <= toTimeValue
                    : currentTime >= fromTimeValue || currentTime <= toTimeValue;
            if (enabledLockTime && inRange) {
                isInLockTime = true;
            }
        }
        return isInLockTime;
    }

    // 저장된 만료 시각 전이면 true, 지났으면 만료 시각을 초기화하고 false
    private boolean isLockPostponed() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Expiry is strictly earlier than now, so a time equal to now still counts as postponed. A
        // stored 0 always counts as expired and is simply written again.
        boolean isExpiredInPin = prefs.getLockExpireTime() < System.currentTimeMillis();
        if(isExpiredInPin) {
            prefs.setLockExpireTime(0L);
        }
        return !isExpiredInPin;
    }

    /**
     * LockScreen 상태 관리를 위한 hideAppUi
     */
    private void hideAppUi(Context context) {
        Logger.log("ScreenOnOffReceiver hideAppUi()");
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Uses the same condition as showAppUi, so the PIN lock is hidden only in the case where
        // it would have been shown.
        if (prefs.isPinLockEnabled() && !prefs.getPinCode().isEmpty()) {
            PinLockManager.getInstance(context).hide();
        }
    }

    /**
     * 통화중 여부 파악
     */
    private boolean isCallActive(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as active, because only the idle state passes.
        return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    private boolean isUseAgreed() {
        WordEntry entry = AppComponent.INSTANCE.getCurrentEntry();
        // With no current entry this returns false, so onReceive ignores the broadcast entirely.
        if(entry == null) {
            return false;
        }

        boolean ret = true;
        if (entry.isVisibleInLock() && !LicenseManager.INSTANCE.isAgreed()) {
            ret = false;
        }
        return ret;
    }

    /**
     * LockScreen 상태 마무리를 위한 showAppUi
     */
    private void showAppUi(Context context) {
        Logger.log("ScreenOnOffReceiver showAppUi()");
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Finishes the current activity, if any, before showing the PIN lock. Without a usable PIN
        // it opens the main screen instead.
        if(prefs.isPinLockEnabled() && !prefs.getPinCode().isEmpty()) {
            Activity act = AppComponent.INSTANCE.getCurrentActivity();
            if(act!=null) {
                act.finish();
            }

            PinLockManager.getInstance(context).show();
        } else {
            AppComponent.INSTANCE.openMainScreen();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ScreenOnOffReceiver onReceive() action : " + intent.getAction());

        // A call in progress or a missing agreement blocks screen-off too, so the PIN lock is not
        // hidden in that case.
        if(isCallActive(context) || !isUseAgreed()) {
            Logger.log("return cause during Call or Not agree use LockScreen");
            return;
        }

        String action = intent.getAction();
        // isLockRequired is evaluated first for every action that reaches this point, even
        // screen-off, so an expired postponement gets cleared here. A boot broadcast shows the UI
        // whether or not a lock is required.
        if((isLockRequired() && TextUtils.equals(Intent.ACTION_SCREEN_ON, action)) || TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
            showAppUi(context);
        } else if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
            hideAppUi(context);
        }
    }
}
