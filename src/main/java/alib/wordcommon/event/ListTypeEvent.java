package alib.wordcommon.event;

/** Asks the host to open a word list (a ListTypeDispatcher type). */
public class ListTypeEvent {
    public final int type;

    public ListTypeEvent(int type) {
        this.type = type;
    }
}
