/*
 * Sends my_delivery_<type>_item_done, built from the view model's type, only when the referenced
 * item is not marked used.
 */
package lib.lannovik.userdelivery

import kotlin.jvm.internal.Ref
import lib.page.core.user.UserContent
import lib.page.core.util.EventLogger

internal fun logUpdateUseDone(item: Ref.ObjectRef<UserContent>, model: UserContentViewModel) {
    if (!item.element!!.isUsed()) {
        EventLogger.sendEventLog("my_delivery_" + model.getType() + "_item_done")
    }
}
