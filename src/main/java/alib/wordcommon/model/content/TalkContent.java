package alib.wordcommon.model.content;

/** A talk item's payload: a sentence with its explanation and key words. */
public class TalkContent extends ItemContent {
	public String example;
	public String explanation;
	public String words;
	public String korean_display;
	public String concise;
}
