package alib.wordcommon.layout;

/** The word lists that the list menu opens. */
public class ListTypeDispatcher {
    /** Bookmarks. */
    public static final int FIRST = 1;
    /** Wrong answers. */
    public static final int SECOND = 2;
    /** Words marked don't know. */
    public static final int THIRD = 3;
    /** Words marked uncertain. */
    public static final int FOURTH = 4;
    /** Words marked learned. */
    public static final int FIFTH = 5;
}
