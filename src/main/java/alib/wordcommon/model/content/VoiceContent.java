package alib.wordcommon.model.content;

/** A voice item's payload; it carries no fields of its own. */
public class VoiceContent extends ItemContent {
}
