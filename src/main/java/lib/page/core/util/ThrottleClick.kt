package lib.page.core.util

import android.os.SystemClock
import android.view.View

private const val THROTTLE_MILLIS = 500L

/** A click listener that ignores a second tap on the same view within half a second. */
fun View.onThrottleClick(block: (View) -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= THROTTLE_MILLIS }) {
            lastClick = now
            block(it)
        }
    }
}
