/*
 * Reports when a composable is being drawn and is actually visible, by checking on every pre-draw
 * pass of the hosting view. The modifier records the latest layout coordinates through
 * onGloballyPositioned, and the pre-draw listener reads them. The listener is registered per host
 * view and removed when the composition leaves or the view changes.
 */
@file:JvmName("BriefingAnalyticsKt")

package lib.page.core.briefing

import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView

/**
 * 브리핑 노출 감지 Modifier
 * - 뷰가 화면에 보이고 크기가 있을 때 그리기 전마다 onExposure 호출
 */
fun Modifier.briefingExposure(onExposure: (() -> Unit)?): Modifier {
    // A null callback adds no listener and returns the modifier unchanged.
    if (onExposure == null) return this

    return composed {
        val view = LocalView.current
        // Wrapping the callback lets the long-lived listener call the newest lambda without being
        // re-registered on recomposition.
        val onExposureState = rememberUpdatedState(onExposure)
        // One-slot array shared between the positioning callback and the listener; it stays null
        // until the first layout pass.
        val coordinatesHolder = remember { arrayOfNulls<LayoutCoordinates>(1) }

        DisposableEffect(view) {
            val viewTreeObserver = view.viewTreeObserver
            val preDrawListener = ViewTreeObserver.OnPreDrawListener {
                val coordinates = coordinatesHolder[0]
                // Example: a 300×0 area passes these checks but fails the size test below, so
                // nothing is reported.
                if (view.isShown && view.hasWindowFocus() && coordinates != null && coordinates.isAttached) {
                    val bounds = coordinates.boundsInWindow()
                    val width = bounds.right - bounds.left
                    val height = bounds.bottom - bounds.top
                    if (width > 0f && height > 0f) {
                        onExposureState.value?.invoke()
                    }
                }
                // Returning true never blocks or cancels the frame being drawn.
                true
            }

            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            onDispose {
                // A stored observer that is no longer alive cannot remove listeners, so the view's
                // current observer is used instead.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                }
            }
        }

        onGloballyPositioned { coordinates ->
            coordinatesHolder[0] = coordinates
        }
    }
}
