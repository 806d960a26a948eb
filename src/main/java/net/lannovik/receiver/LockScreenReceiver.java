/*
 * Gives the shared lock-screen receiver MainActivity_ as the main activity class it asks for.
 */
package net.lannovik.receiver;

import alib.wordcommon.receiver.BaseLockScreenReceiver;

import net.lannovik.entw.MainActivity_;

/**
 * 잠금 이벤트를 수신함.
 *
 */
public class LockScreenReceiver extends BaseLockScreenReceiver {

    /**
     * 메인 액티비티를 리턴함.
     */
    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity_.class;
    }
}
