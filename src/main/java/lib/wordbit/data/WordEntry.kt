package lib.wordbit.data

import alib.wordcommon.model.CategoryItem

/** The word the lock-screen card shows. */
class WordEntry(val item: CategoryItem) {
    /** The card is the lock screen's: its word shows over the lock screen. */
    fun isVisibleInLock() = true
}
