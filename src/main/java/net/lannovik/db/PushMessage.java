package net.lannovik.db;

import android.database.DatabaseUtils;

import org.json.JSONArray;

import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.model.Category;
import alib.wordcommon.model.CategoryItem;
import lib.core.app.BaseApplication;

/**
 * The word database as the popups, the recent history and the settings open it. The words ship
 * with the app, so whether data may be downloaded, and for which user, leaves it the same database.
 */
public class PushMessage extends WordDatabase {
    public static int DATABASE_ID = 1;
    /** What getCount gives when the user has saved no words. */
    public static int COUNT_EMPTY = 0;
    /** The content mode the history was opened in. */
    public static int mode;

    /** The bookmarks as the recent history reads them, and those of them that are words. */
    public JSONArray history;
    public JSONArray filtered;

    public PushMessage(boolean isDataDownloadable, String userId) {
        super(BaseApplication.getInstance());
    }

    /** How many words the user has saved: the bookmarks and the wrong-answer notes. */
    public int getCount() {
        return (int) (DatabaseUtils.queryNumEntries(getDatabase(), "favorites")
                + DatabaseUtils.queryNumEntries(getDatabase(), "wrong_answers"));
    }

    public CategoryItem findItem(int itemId) {
        return getItemById(itemId);
    }

    public CategoryItem getCategoryItem(int itemId) {
        return getItemById(itemId);
    }

    /** The category of the word being studied. */
    public Category getCategory() {
        return getCurrentItem().category;
    }

    /** How many words of the category are not marked (delete_flag 0). */
    public int countCategory(Category category) {
        return (int) DatabaseUtils.longForQuery(getDatabase(), "SELECT COUNT(*) FROM categories_items ci JOIN items i"
                + " ON i.id = ci.item_id WHERE ci.category_id = ? AND i.delete_flag = 0", new String[]{String.valueOf(category.id)});
    }

}
