package alib.wordcommon.data;

/** The words answered wrong in the quiz. */
public class WrongAnswerStore extends ItemStore {
    /** The id of the category that stands for this list. */
    public static int placeholderItemId = 2;
    private static final WrongAnswerStore instance = new WrongAnswerStore();

    private WrongAnswerStore() {
        super("wrong_answers");
    }

    public static WrongAnswerStore getInstance() {
        return instance;
    }

    /** The store keeps no resource of its own: the words database stays open for the app. */
    public static void release() {
    }
}
