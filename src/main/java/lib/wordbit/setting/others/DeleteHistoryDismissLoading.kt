/*
 * Dismisses the OthersSub loading indicator when invoked as a function.
 */
package lib.wordbit.setting.others

internal class DeleteHistoryDismissLoading(private val sub: OthersSub) {
    operator fun invoke() {
        sub.dismissLoading()
    }
}
