package com.amazon.aps.ads.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the APS SDK's external user id (Amazon Publisher Services, an ad SDK, not served):
 * an id and the source that issued it, written as an OpenRTB {@code eids} entry.
 */
public class ApsExternalUserId {
    private final String source;
    private final String id;

    public ApsExternalUserId(String source, String id) {
        this.source = source;
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    /** {@code {"source": source, "uids": [{"id": id}]}}. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("source", source)
                .put("uids", new JSONArray().put(new JSONObject().put("id", id)));
    }
}
