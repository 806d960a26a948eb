package lib.page.core.briefing

import android.os.Bundle
import androidx.core.os.bundleOf
import lib.page.core.util.EventLogger

/**
 * The briefing's analytics: screen events, and article events with the article and its 1-based
 * position, sent through EventLogger. A "show" event is sent once per article and screen, as
 * exposure is reported on every frame the article is visible.
 */
class BriefingAnalytics {
    private val shown = mutableSetOf<String>()

    fun logEvent(name: String) {
        EventLogger.sendEvent(name, Bundle())
    }

    fun track(event: String, article: BriefingArticle, position: Int) {
        if (event.contains("_show_") && !shown.add("$event/${article.id}")) return
        EventLogger.sendEvent(event, bundleOf("id" to article.id, "domain" to article.domain, "position" to position))
    }
}
