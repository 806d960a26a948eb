package lib.wordbit.pinlock

import android.content.Context

/**
 * The PIN lock over the lock-screen card. This app has no PIN lock (AppComponent.AppConfig): its
 * settings row stays hidden, so no PIN is ever set and the lock is never asked to show.
 */
class PinLockManager private constructor(private val context: Context) {
    fun show() {
    }

    fun hide() {
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = PinLockManager(context.applicationContext)
    }
}
