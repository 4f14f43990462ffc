/*
 * Decodes the remove-emoji reply with Gson into a RemoveEmotionsResult, which holds a success
 * value kept as a string and the server's last-modified time.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class RemoveEmotionsResponse extends NetResponse {

    private RemoveEmotionsResult result;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // Gson matches fields by name, so only keys named success and lastModifiedTime inside
        // "data" are read; any that are absent stay null.
        result = new Gson().fromJson(json.optString("data"), RemoveEmotionsResult.class);
    }

    public class RemoveEmotionsResult {
        private String success;
        private String lastModifiedTime;

        public String getLastModifiedTime() {
            return lastModifiedTime;
        }

        public String getSuccess() {
            return success;
        }
    }
}
