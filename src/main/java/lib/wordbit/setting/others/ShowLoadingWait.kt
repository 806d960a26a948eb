/*
 * Cancels any running sync job, waits for it to stop, then clears it.
 */
package lib.wordbit.setting.others

import kotlinx.coroutines.cancelAndJoin

internal class ShowLoadingWait(private val sub: OthersSub) {
    suspend operator fun invoke() {
        sub.syncJob?.cancelAndJoin()
        sub.syncJob = null
    }
}
