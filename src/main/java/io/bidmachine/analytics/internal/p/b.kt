/*
 * Reads lines from a source picked by a file name on a coroutine of the scope c and hands each
 * line, with that name, to a.a. Starting a read cancels the previous job and stores the new one in
 * d. Closing cancels and clears d, then calls b.a() while holding the same lock on the field b
 * that reads take, so closing waits for any read that holds it.
 */
package io.bidmachine.analytics.internal.p

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class b(
    private val a: e,
    private val b: f,
    private val c: CoroutineScope,
) {

    private var d: Job? = null

    fun a(fileName: String) {
        d?.cancel()
        d = c.launch {
            synchronized(b) {
                try {
                    val dirNames = io.bidmachine.analytics.internal.E.e.b(fileName).split(" ")
                    b.a(dirNames)
                        ?.bufferedReader()
                        ?.use { reader -> a(fileName, reader.lineSequence().takeWhile { isActive }) }
                } catch (_: Throwable) {
                    // Ignore resource reading errors
                }
            }
        }
    }

    private fun a(fileName: String, lineSequence: Sequence<String>) {
        val iterator = lineSequence.iterator()
        while (b() && iterator.hasNext()) {
            a.a(fileName, iterator.next())
        }
    }

    /**
     * False once the stored job is cancelled or cleared by a(), which ends the loop in the
     * two-argument a even when lines remain.
     */
    private fun b(): Boolean {
        return d?.isActive == true
    }

    fun a() {
        d?.cancel()
        d = null
        try {
            synchronized(b) {
                b.a()
            }
        } catch (_: Throwable) {
            // Ignore close errors
        }
    }

    fun interface Factory {
        fun a(): b
    }
}
