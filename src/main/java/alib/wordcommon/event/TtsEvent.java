package alib.wordcommon.event;

/** Asks the host to speak a word with the system engine, in an accent. */
public class TtsEvent {
    public enum Language { US, UK }

    public final String word;
    public final Language language;

    public TtsEvent(String word, Language language) {
        this.word = word;
        this.language = language;
    }
}
