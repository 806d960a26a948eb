package alib.wordcommon.event;

/** Tells that the recent history holds no word. */
public class HistoryEmptyEvent {
}
