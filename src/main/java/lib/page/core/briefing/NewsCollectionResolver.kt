package lib.page.core.briefing

import lib.page.core.BaseApplication2
import lib.page.core.R

/** The news collection that an app of the family shows in its briefing, found by the app's package. */
object NewsCollectionResolver {
    /** The collection of packageName in the briefing_news_collections table, or null for an app without one. */
    fun resolveCollection(packageName: String): String? =
        BaseApplication2.getAppContext().resources.getStringArray(R.array.briefing_news_collections)
            .map { it.split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == packageName }
            ?.get(1)
}
