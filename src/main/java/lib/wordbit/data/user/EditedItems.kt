package lib.wordbit.data.user

import alib.wordcommon.layout.ListTypeDispatcher

/** The user's edited word lists: the bookmarks and the wrong answers. */
class EditedItems {
    /** The edit levels, the list types of the app's word-list screen. */
    object Level {
        fun getFavoriteLevel() = ListTypeDispatcher.FAVORITE

        fun getWrongAnswersLevel() = ListTypeDispatcher.WRONG
    }
}
