package lib.page.core.util

/**
 * Stand-in for the library's ad switch of a screen. The ad services can't be had here, so a screen
 * that turns its ads on is logged.
 */
object ViewExtensions {
    fun setAdEnable(screen: String) {
        CLog.i("ads on for $screen")
    }
}
