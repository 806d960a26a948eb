/*
 * Resets all app data when the user confirms the two-button popup.
 */
package lib.wordbit.setting.others

import lib.wordbit.popup.Popup

internal class ResetAllDataListener(
    private val sub: OthersSub
) : Popup.Listener2Button {
    override fun onConfirm() {
        sub.resetAllData()
    }
}
