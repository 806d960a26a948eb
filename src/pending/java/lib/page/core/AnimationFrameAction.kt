/*
 * Binds fixed animation-related arguments to a one-argument function: each invoke passes all of
 * them, in constructor order and then the Long time, to SuspendAnimationKt.a and returns its
 * result.
 */
package lib.page.core

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.SuspendAnimationKt
import kotlin.jvm.internal.Ref

class AnimationFrameAction(
    val ref: Ref.ObjectRef<Any?>,
    val value: Any?,
    val animation: Animation<Any?, AnimationVector>,
    val vector: AnimationVector,
    val state: AnimationState<Any?, AnimationVector>,
    val scale: Float,
    val callback: Function1<Any?, Any?>,
) : Function1<Long, Any?> {

    override fun invoke(time: Long): Any? =
        SuspendAnimationKt.a(ref, value, animation, vector, state, scale, callback, time)
}
