/*
 * Exercises two bundled ad SDK classes under Robolectric. ApsExternalUserIdPayload is built
 * through the payload helper, which passes the id list and the block list text as supplier
 * lambdas. ApsEventMetricConfig reads a JSON config that the test writes into the aps_sdk shared
 * preferences. The config test depends on call order: the text is stored, and only after reset
 * does getInstance read it again.
 */
package net.lannovik.entw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.aps.ads.common.ApsExternalUserId;
import com.amazon.aps.ads.metrics.ApsEventMetricConfig;
import com.amazon.device.ads.ApsExternalUserIdPayload;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The bundled Amazon Publisher Services classes: the external user ids payload and the event-metric config. */
@RunWith(RobolectricTestRunner.class)
public class ApsTest {

    /**
     * Both inputs go in as lambdas, so each call builds from exactly the list and block-list
     * string passed here.
     */
    private static Map<String, Object> payload(List<ApsExternalUserId> ids, String blockList) {
        return new ApsExternalUserIdPayload(() -> ids, () -> blockList).build();
    }

    @Test
    public void thePayloadLeavesOutBlockedSources() throws Exception {
        // The list mixes an allowed source, a blocked source, a null entry and an id whose source
        // is null, so one call covers each filter case.
        List<ApsExternalUserId> ids = Arrays.asList(new ApsExternalUserId("id5-sync.com", "a"),
                new ApsExternalUserId("blocked.com", "b"), null, new ApsExternalUserId(null, "c"));

        JSONObject user = (JSONObject) payload(ids, "[\"blocked.com\"]").get("user");
        JSONArray eids = user.getJSONObject("ext").getJSONArray("eids");
        // Two of the four remain. The blocked source and the null entry are dropped, while the
        // null-source id is kept and keeps its uid "c" at index 1.
        assertEquals(2, eids.length());
        assertEquals("id5-sync.com", eids.getJSONObject(0).getString("source"));
        assertEquals("c", eids.getJSONObject(1).getJSONArray("uids").getJSONObject(0).getString("id"));

        // A block list that is not a JSON array blocks nothing, so blocked.com comes back and
        // three entries remain.
        assertEquals(3, ((JSONObject) payload(ids, "not a list").get("user"))
                .getJSONObject("ext").getJSONArray("eids").length());
        // When every id is blocked, or the list is empty, the built map has no entries at all
        // rather than holding an empty user.
        assertTrue(payload(ids.subList(1, 2), "[\"blocked.com\"]").isEmpty());
        assertTrue(payload(Collections.emptyList(), null).isEmpty());
    }

    /**
     * commit rather than apply writes synchronously, so the value is in place before the config is
     * read.
     */
    private static void storeConfig(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("aps_sdk", Context.MODE_PRIVATE).edit()
                .putString("event_metric_config", json).commit();
    }

    @Test
    public void theEventMetricConfigIsReadOnceUntilReset() {
        // The third event has no name, and the numeric payload 5 is matched later as the string
        // "5".
        storeConfig("{\"event\":[{\"name\":\"load\",\"payload\":[\"banner\",5]},{\"name\":\"show\"},{\"payload\":[\"x\"]}]}");
        ApsEventMetricConfig.reset();
        ApsEventMetricConfig config = ApsEventMetricConfig.getInstance();
        assertTrue(config.payloadContains("load", "banner"));
        assertTrue(config.payloadContains("load", "5"));
        assertTrue(config.containsEvent("show"));
        assertFalse(config.payloadContains("show", "banner"));

        // Storing new text without a reset leaves the cached instance in use, so "load" is still
        // found. After the reset, the non-JSON text yields no events.
        storeConfig("not json");
        assertTrue(ApsEventMetricConfig.getInstance().containsEvent("load"));
        ApsEventMetricConfig.reset();
        assertFalse(ApsEventMetricConfig.getInstance().containsEvent("load"));
    }
}
