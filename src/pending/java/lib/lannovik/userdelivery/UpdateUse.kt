/*
 * Flips an item's used flag and stamps its update time, logs on the main dispatcher, saves it, and
 * when done is true republishes the view model's list with the item swapped in by id.
 */
package lib.lannovik.userdelivery

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.page.core.user.UserContent

internal suspend fun updateUse(
    it: UserContent,
    model: UserContentViewModel,
    done: Boolean
) {
    //사용 여부를 전환함.
    val item = Ref.ObjectRef<UserContent>()
    item.element = it
    item.element!!.setUsed(!it.isUsed())
    item.element!!.setUpdateTime(System.currentTimeMillis())

    // The log sees the flag after the flip, so an item going from used to unused is logged.
    withContext(Dispatchers.Main) {
        logUpdateUseDone(item, model)
    }



    model.repository.updateContent(item.element!!)
    if (done)
        model._userItems.value?.let {
            val list = it.toMutableList()
            for ((key, value) in list.withIndex()) {
                if(value.getId() == item.element!!.getId()){
                    list[key] = item.element!!
                }
            }

            model.updateList(list)
        }
}
