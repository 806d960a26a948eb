/*
 * Shows a done toast through the application context, then dismisses the loading dialog through
 * the sub.
 */
package lib.wordbit.setting.others

import android.widget.Toast
import lib.wordbit.R

internal class RestoreDoneNotifier(
    private val sub: OthersSub
) {
    fun run() {
        Toast.makeText(
            sub.getBinding().root.context.applicationContext,
            sub.getBinding().root.context.resources.getString(R.string.done),
            Toast.LENGTH_LONG
        ).show()
        sub.dismissLoading()
    }
}
