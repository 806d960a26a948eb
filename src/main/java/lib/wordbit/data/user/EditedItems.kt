package lib.wordbit.data.user

import alib.wordcommon.data.FavoriteStore
import alib.wordcommon.data.ItemStore
import alib.wordcommon.data.WordDatabase
import alib.wordcommon.data.WrongAnswerStore
import alib.wordcommon.layout.ListTypeDispatcher
import lib.wordbit.data.CategoryItem2

/** The user's edited word lists: the bookmarks and the wrong answers. */
class EditedItems {
    /** The edit levels, the list types of the app's word-list screen. */
    object Level {
        fun getFavoriteLevel() = ListTypeDispatcher.FAVORITE

        fun getWrongAnswersLevel() = ListTypeDispatcher.WRONG
    }

    companion object {
        /** The list of an edit level: the wrong answers for [ListTypeDispatcher.WRONG], else the bookmarks. */
        @JvmStatic
        fun storeOf(level: Int): ItemStore =
            if (level == ListTypeDispatcher.WRONG) WrongAnswerStore.getInstance() else FavoriteStore.getInstance()

        /** The words of an edit level in list order, read from the word data; a word the data no longer has is left out. */
        @JvmStatic
        fun load(level: Int): MutableList<CategoryItem2> {
            val rows = storeOf(level).allItems
            val items = ArrayList<CategoryItem2>()
            for (i in 0 until rows.length()) {
                WordDatabase.queryItemRows(rows.optJSONObject(i).optInt("item_id")).use { cursor ->
                    if (cursor.moveToFirst()) items.add(CategoryItem2.fromCursor(cursor))
                }
            }
            return items
        }
    }
}
