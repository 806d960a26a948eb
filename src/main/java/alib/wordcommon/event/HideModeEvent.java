package alib.wordcommon.event;

/** Asks the screens to leave their hide (board) mode. */
public class HideModeEvent {
}
