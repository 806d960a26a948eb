package lib.page.core.util

import android.os.SystemClock
import android.view.View

private const val THROTTLE_MILLIS = 500L

/** A click listener that ignores a second tap on the same view within half a second. */
fun View.onThrottleClick(block: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= THROTTLE_MILLIS) {
            lastClick = now
            block(it)
        }
    }
}
