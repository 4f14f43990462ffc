/*
 * Decodes an emoji sync reply with Gson into lists of added and removed emoji plus a new
 * last-modified time, which callers read through getResult.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.List;

import org.json.JSONObject;

public class SyncEmotionResponse extends NetResponse {

    private SyncEmotionResult result;

    public SyncEmotionResult getResult() {
        return result;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // Gson sets fields by matching key names. A key missing from "data" leaves its list null
        // rather than empty, so callers check for null before iterating.
        result = new Gson().fromJson(json.optString("data"), SyncEmotionResult.class);
    }

    public class SyncEmotionResult {
        private List<EmotionDetail> add;
        private List<EmotionDetail> remove;
        private String lastModifiedTime;

        public List<EmotionDetail> getAdd() {
            return add;
        }

        public String getLastModifiedTime() {
            return lastModifiedTime;
        }

        public List<EmotionDetail> getRemove() {
            return remove;
        }
    }
}
