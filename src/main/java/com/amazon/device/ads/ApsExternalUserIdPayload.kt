package com.amazon.device.ads

import androidx.annotation.VisibleForTesting
import com.amazon.aps.ads.common.ApsExternalUserId
import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.ApsMetrics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the OpenRTB `user.ext.eids` payload from externally provided user IDs.
 *
 * @param externalIdsSource source of the raw runtime external user IDs.
 * @param blockListSource source of the raw external user ID block list.
 */
class ApsExternalUserIdPayload(
    private val externalIdsSource: ExternalIdsSource,
    private val blockListSource: BlockListSource
) {

    /**
     * Supplies the raw runtime external user IDs.
     */
    interface ExternalIdsSource {
        fun get(): List<ApsExternalUserId>?
    }

    /**
     * Supplies the raw block list (a JSON array of source strings).
     */
    interface BlockListSource {
        fun getRawBlockList(): String?
    }

    /**
     * Builds the nested `user` map carrying `ext.eids`, filtered against the block list.
     *
     * Returns an empty map when no IDs are provided, all entries are blocked, or building the
     * JSON fails (reported via [APSAnalytics]). A metric event carrying the forwarded ID count
     * is sent when the payload is non-empty.
     *
     * @return the structured `user` object map, or an empty map when the eids block is omitted.
     */
    fun build(): Map<String, Any> {
        val externalIDs = externalIdsSource.get()
        // Null or empty input returns before any JSON is built, so no metric is sent.
        if (externalIDs.isNullOrEmpty()) {
            return emptyMap()
        }
        return try {
            val eids = JSONArray()
            for (userExternalId in externalIDs) {
                // Null entries are skipped. The block list is read and parsed again for every
                // entry checked.
                if (userExternalId != null && !isBlocked(userExternalId.source)) {
                    eids.put(userExternalId.toJson())
                }
            }

            // When every entry is blocked the `user` block is omitted and no metric is sent.
            if (eids.length() == 0) {
                emptyMap()
            } else {
                val user = JSONObject().put("ext", JSONObject().put("eids", eids))
                // The count is sent as text, so three forwarded IDs report "3".
                ApsMetrics.customEvent(METRIC_FORWARDED_EVENT, eids.length().toString(), null)
                mapOf("user" to user)
            }
        } catch (e: JSONException) {
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, ERROR_BUILD_PAYLOAD, e)
            emptyMap()
        }
    }

    @VisibleForTesting
    internal fun isBlocked(source: String?): Boolean {
        // An entry without a source is never blocked.
        if (source == null) {
            return false
        }
        val rawBlockList = blockListSource.getRawBlockList() ?: return false
        try {
            val blockList = JSONArray(rawBlockList)
            for (i in 0 until blockList.length()) {
                // Matching is exact and case-sensitive; non-string elements are compared by their
                // text form.
                if (blockList.optString(i) == source) return true
            }
        } catch (e: JSONException) {
            // A malformed block list blocks nothing.
        }
        return false
    }

    companion object {
        private const val METRIC_FORWARDED_EVENT = "ForwardedUserExternalIdEvent"
        private const val ERROR_BUILD_PAYLOAD = "Failed to build external user IDs payload"
    }
}
