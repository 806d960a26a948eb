package net.lannovik.db;

import alib.wordcommon.data.WordDatabase;
import lib.core.app.BaseApplication;

/**
 * The word database as the result popup opens it. The words ship with the app, so whether data may
 * be downloaded, and for which user, leaves it the same database.
 */
public class PushMessage extends WordDatabase {
    public static int DATABASE_ID = 1;

    public PushMessage(boolean isDataDownloadable, String userId) {
        super(BaseApplication.getInstance());
    }
}
