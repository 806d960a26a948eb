package lib.wordbit.data;

import android.database.Cursor;

/**
 * The more-info part of a joined item row (similar words, plural, conjugation...), read by the
 * more-info views of the other version, which are not in the build. The shipped word data has no
 * more-info columns and the item query selects none, so a row of it gives nothing to keep.
 */
public class Progress {
    public Progress(Cursor cursor) {
    }
}
