package alib.wordcommon.layout;

/**
 * The word lists (the "type_list" of LearnLevelListActivity), under the names each screen uses for
 * them: bookmarks, wrong answers (the notes), the known words (marked on the recent screen), and
 * the don't-know, uncertain and learned learn levels (marked on the card). The first three kinds
 * are kept by their stores, the learn levels by RecordLoader.
 */
public class ListTypeDispatcher {
    public static final int FAVORITE = 1;
    public static final int WRONG = 2;
    public static final int UNKNOWN_LEVEL = 3;
    public static final int UNCERTAIN_LEVEL = 4;
    public static final int LEARNED = 5;
    public static final int LEARNED_LEVEL = 6;

    public static final int FIRST = FAVORITE;
    public static final int SECOND = WRONG;
    public static final int THIRD = UNKNOWN_LEVEL;
    public static final int FOURTH = UNCERTAIN_LEVEL;
    public static final int FIFTH = LEARNED_LEVEL;

    public static final int LEGACY_PRIMARY = FAVORITE;
    public static final int LEGACY_SECONDARY = WRONG;
    public static final int LEGACY_EXTRA = LEARNED;
    public static final int LEVEL_PRIMARY = UNKNOWN_LEVEL;
    public static final int LEVEL_SECONDARY = UNCERTAIN_LEVEL;

    public static final int UNKNOWN = UNKNOWN_LEVEL;
    public static final int UNCERTAIN = UNCERTAIN_LEVEL;

    public static final int TYPE_BOOKMARKS = FAVORITE;
    public static final int TYPE_NOTES = WRONG;
    public static final int TYPE_LEARN_LEVEL_1 = UNKNOWN_LEVEL;
    public static final int TYPE_LEARN_LEVEL_2 = UNCERTAIN_LEVEL;
    public static final int TYPE_LEARN_LEVEL_3 = LEARNED_LEVEL;

    /** One call for the list kept by a store. */
    public interface ListTypeCallback {
        void onFavorite();

        void onWrongAnswer();

        void onLearned();
    }

    public static void dispatch(int listType, ListTypeCallback callback) {
        if (listType == FAVORITE) {
            callback.onFavorite();
        } else if (listType == WRONG) {
            callback.onWrongAnswer();
        } else if (listType == LEARNED) {
            callback.onLearned();
        }
    }
}
