/*
 * Logs the content's id and saves the referenced item through the repository; onPlusEmotionItem
 * passes one object as both.
 */
package lib.lannovik.userdelivery

import kotlin.jvm.internal.Ref
import lib.page.core.user.UserContent
import lib.page.core.util.CLog

internal suspend fun saveEmotionUserContent(
    content: UserContent,
    model: UserContentViewModel,
    item: Ref.ObjectRef<UserContent>
) {
    CLog.w("update User Content : " + content.getId())
    model.repository.updateContent(item.element!!)
}
