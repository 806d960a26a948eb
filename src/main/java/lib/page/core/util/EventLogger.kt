package lib.page.core.util

import android.os.Bundle
import lib.core.util.AnalyticsUtil
import lib.page.core.BaseApplication2

/** The libraries' analytics events, sent through the app's tracker with their parameters as the label. */
object EventLogger {
    fun sendEvent(name: String, params: Bundle) {
        val label = params.keySet().sorted().joinToString(",") { "$it=${params.get(it)}" }
        AnalyticsUtil.sendEvent(BaseApplication2.getInstance().tracker, "event_log", name, label)
    }

    /** An event with no parameters. */
    fun sendEventLog(name: String) {
        sendEvent(name, Bundle())
    }

    /** An event with one value. */
    fun sendEventLog(name: String, value: String) {
        sendEvent(name, Bundle().apply { putString("value", value) })
    }
}
