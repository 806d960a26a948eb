/*
 * Binds a source, a limit and shared Ref holders to a two-argument function; each invoke passes
 * them with id and size to ZipFilesKt.d, and whoever holds the same Refs can see what it writes to
 * them.
 */
package lib.page.core

import kotlin.jvm.internal.Ref
import okio.BufferedSource
import okio.internal.ZipFilesKt

class ZipEntryReader(
    val flagRef: Ref.BooleanRef,
    val limit: Long,
    val sizeRef: Ref.LongRef,
    val source: BufferedSource,
    val lengthRef: Ref.LongRef,
    val offsetRef: Ref.LongRef,
    val valueRef: Ref.ObjectRef<Any?>,
    val resultRef: Ref.ObjectRef<Any?>,
    val stateRef: Ref.ObjectRef<Any?>,
) : Function2<Int, Long, Any?> {

    override fun invoke(id: Int, size: Long): Any? =
        ZipFilesKt.d(flagRef, limit, sizeRef, source, lengthRef, offsetRef, valueRef, resultRef, stateRef, id, size)
}
