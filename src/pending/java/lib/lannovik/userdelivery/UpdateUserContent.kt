/*
 * Logs the content's id as a warning, then saves the content through the view model's repository.
 */
package lib.lannovik.userdelivery

import lib.page.core.user.UserContent
import lib.page.core.util.CLog

internal suspend fun updateUserContent(
    content: UserContent,
    model: UserContentViewModel
) {
    CLog.w("update User Content : " + content.getId())
    model.repository.updateContent(content)
}
