package com.amazon.aps.ads.metrics

import com.amazon.aps.ads.ApsLog
import com.amazon.device.ads.DtbSharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lightweight parsed view over the event metric JSON config stored in shared preferences.
 *
 * Schema:
 * ```
 * {
 *   "event": [
 *     { "name": "<event name>", "payload": ["<payload value>", ...] }
 *   ]
 * }
 * ```
 */
class ApsEventMetricConfig private constructor(configJson: String?) {

    /** The full parsed JSON config; never null (empty object when absent/unparseable). */
    val config: JSONObject

    private val events: Map<String, Set<String>>

    init {
        config = try {
            // A null config becomes "", which JSONObject rejects, so a missing config lands in the
            // catch and yields an empty object, as unparseable text does.
            JSONObject(configJson ?: "")
        } catch (e: Throwable) {
            ApsLog.e(TAG, "Failed to parse event metric config, defaulting to empty JSONObject")
            JSONObject()
        }
        events = parseEvents(config)
    }

    /** True when [key] is present in the config. */
    fun containsEvent(key: String): Boolean = events.containsKey(key)

    /** True when [payloadValue] appears in the payload array of [name]. */
    fun payloadContains(name: String, payloadValue: String): Boolean =
        events[name]?.contains(payloadValue) == true

    private fun parseEvents(config: JSONObject): Map<String, Set<String>> {
        val parsed = HashMap<String, Set<String>>()
        val eventArray = config.optJSONArray(KEY_EVENT) ?: return parsed
        for (i in 0 until eventArray.length()) {
            val eventObj = eventArray.optJSONObject(i) ?: continue
            // Entries without a string "name" are skipped, so they never count as present.
            val name = eventObj.optString(KEY_NAME, null) ?: continue
            val payloadArray = eventObj.optJSONArray(KEY_PAYLOAD)
            val payloadSet = HashSet<String>()
            if (payloadArray != null) {
                for (j in 0 until payloadArray.length()) {
                    // Non-string elements are stored in their text form, so a number 5 matches the
                    // payload value "5".
                    payloadSet.add(payloadArray.optString(j))
                }
            }
            // A missing payload array still registers the name with an empty set: containsEvent is
            // true, payloadContains is false. A repeated name replaces the earlier entry.
            parsed[name] = payloadSet
        }
        return parsed
    }

    companion object {
        private val TAG = ApsEventMetricConfig::class.java.simpleName

        private const val KEY_EVENT = "event"
        private const val KEY_NAME = "name"
        private const val KEY_PAYLOAD = "payload"

        @Volatile
        private var instance: ApsEventMetricConfig? = null

        /**
         * Any read failure is turned into null, which the constructor treats as an empty config.
         */
        private fun readConfigString(): String? = try {
            DtbSharedPreferences.getInstance().getEventMetricConfig()
        } catch (e: Throwable) {
            ApsLog.e(TAG, "Failed to read event metric config from shared preferences")
            null
        }

        /** Returns the memoized config, reading the stored preferences only on first use after creation or [reset]. */
        @JvmStatic
        fun getInstance(): ApsEventMetricConfig {
            // Double-checked locking; @Volatile makes a set instance visible to threads that skip
            // the lock.
            return instance ?: synchronized(this) {
                instance ?: ApsEventMetricConfig(readConfigString()).also { instance = it }
            }
        }

        /** Drops the memoized instance so the next [getInstance] re-evaluates the stored config. */
        @JvmStatic
        fun reset() {
            synchronized(this) {
                instance = null
            }
        }
    }
}
