/*
 * Shows the OthersSub loading indicator with an empty message when invoked.
 */
package lib.wordbit.setting.others

internal class DeleteHistoryShowLoading(private val sub: OthersSub) {
    operator fun invoke() {
        sub.showLoading("", 0, true)
    }
}
