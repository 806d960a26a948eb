/*
 * Walks an exception and its causes, returning true as soon as one is an SQLite full-database
 * error or an errno exception with ENOSPC, and false when the chain ends.
 */
package lib.wordbit.utils;

import android.database.sqlite.SQLiteFullException;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class StorageErrors {

    public static boolean isDiskFull(Throwable error) {
        // The identity set ends the walk if a cause chain loops back on itself.
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        while (error != null && visited.add(error)) {
            if (error instanceof SQLiteFullException) {
                return true;
            }
            if (error instanceof ErrnoException && ((ErrnoException) error).errno == OsConstants.ENOSPC) {
                return true;
            }
            error = error.getCause();
        }
        return false;
    }
}
