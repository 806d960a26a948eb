package lib.page.core.ad

import android.content.Context
import androidx.appcompat.app.AlertDialog
import lib.core.util.PrefUtil

/** The hidden debug picker of the ad network the banners and full-screen natives load from (debug_ad_picker_network). */
object DebugAdPickerBottomSheet {
    private val networks = arrayOf("admob", "yandex", "lorrera")

    fun showPicker(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Debug ad network")
            .setSingleChoiceItems(networks, networks.indexOf(PrefUtil.getString("debug_ad_picker_network", ""))) { dialog, which ->
                PrefUtil.putString("debug_ad_picker_network", networks[which])
                dialog.dismiss()
            }
            .show()
    }
}
