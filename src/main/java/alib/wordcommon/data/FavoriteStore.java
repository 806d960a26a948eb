package alib.wordcommon.data;

/** The user's bookmarked words. */
public class FavoriteStore extends ItemStore {
    /** The id of the category that stands for this list. */
    public static int placeholderItemId = 1;
    private static final FavoriteStore instance = new FavoriteStore();

    private FavoriteStore() {
        super("favorites");
    }

    public static FavoriteStore getInstance() {
        return instance;
    }

    /** The store keeps no resource of its own: the words database stays open for the app. */
    public static void release() {
    }
}
