package alib.wordcommon.data;

/** The words marked as known in the recent history. */
public class KnownWordStore extends ItemStore {
    private static final KnownWordStore instance = new KnownWordStore();

    private KnownWordStore() {
        super("known_words");
    }

    public static KnownWordStore getInstance() {
        return instance;
    }

    /** The store keeps no resource of its own: the words database stays open for the app. */
    public static void release() {
    }
}
