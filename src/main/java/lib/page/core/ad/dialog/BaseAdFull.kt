package lib.page.core.ad.dialog

import android.app.Activity
import android.view.ViewGroup
import lib.page.core.util.FirebaseOpenAdConfig

/** A full-screen native ad of an AdFullDialog: it loads for a placement's settings and reports to the dialog. */
abstract class BaseAdFull {
    abstract val dialog: AdFullDialog
    abstract val isLoaded: Boolean

    abstract fun load(adModel: FirebaseOpenAdConfig.KeysetModel)

    /** Puts the loaded ad in the container. */
    abstract fun show(adContainer: ViewGroup, activity: Activity?)

    abstract fun destroy()

    /** The model's unit id for key, or defaultUnit when the model has none. */
    fun resolveUnitId(model: FirebaseOpenAdConfig.KeysetModel, key: String, defaultUnit: String): String? =
        model.keySet[key]?.ifBlank { null } ?: defaultUnit
}
