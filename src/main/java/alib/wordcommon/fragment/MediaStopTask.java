/*
 * Timer task whose run method, on the Timer thread, posts owner.stopMediaLoop() to the UI thread;
 * the owner must still have an activity when it fires.
 */
package alib.wordcommon.fragment;

import java.util.TimerTask;

class MediaStopTask extends TimerTask {

    final WordCommonFragment owner;

    MediaStopTask(WordCommonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.stopMediaLoop();
            }
        });
    }
};
