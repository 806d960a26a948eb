/*
 * Increments an item's emotion count in place, launches an IO save in the view model's scope, and
 * without waiting republishes the view model's list with the item swapped in by matching id.
 */
package lib.lannovik.userdelivery

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.user.UserContent

internal fun onPlusEmotionItem(content: UserContent, model: UserContentViewModel) {
    val item = Ref.ObjectRef<UserContent>()
    item.element = content
    content.setEmotionCount(content.getEmotionCount() + 1)

    model.viewModelScope.launch(Dispatchers.IO) {
        saveEmotionUserContent(content,model,item)
    }
    // Nothing is published when the list has no value.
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
