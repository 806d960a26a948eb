package lib.page.core.ad

import android.content.Context
import androidx.appcompat.app.AlertDialog
import lib.core.util.PrefUtil

/** The hidden debug picker of the ad network the banners and full-screen natives load from (debug_ad_picker_network). */
object DebugAdPickerBottomSheet {
    const val NETWORK_KEY = "debug_ad_picker_network"
    private val networks = arrayOf("admob", "yandex", "lorrera")

    fun showPicker(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Debug ad network")
            .setSingleChoiceItems(networks, networks.indexOf(PrefUtil.getString(NETWORK_KEY, ""))) { dialog, which ->
                PrefUtil.putString(NETWORK_KEY, networks[which])
                dialog.dismiss()
            }
            .show()
    }
}
