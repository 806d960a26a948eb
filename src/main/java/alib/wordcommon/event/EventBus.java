package alib.wordcommon.event;

import com.squareup.otto.Bus;

/** The app's event bus (Otto), on the main thread. */
public class EventBus {
    private static final Bus instance = new Bus();

    public static Bus getInstance() {
        return instance;
    }
}
