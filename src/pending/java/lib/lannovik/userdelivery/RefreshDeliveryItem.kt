package lib.lannovik.userdelivery

import lib.page.core.user.UserContent

internal suspend fun refreshDeliveryItem(
    result: ArrayList<Int>,
    model: UserContentViewModel
) {
    val out = ArrayList<UserContent>()
    // Ids whose content is not found are skipped, so out can be shorter than result.
    for (e in result) {
        val r = model.repository.getContent(e)
        r?.let {
            out.add(r)
        }
    }
    model.updateList(out)
}
