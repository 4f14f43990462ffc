package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class AddEmotionResponse extends NetResponse {

    private AddEmotionResult result;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // data is read as text and bound by Gson to the private fields by name, so the keys must
        // be "add" and "lastModifiedTime".
        result = new Gson().fromJson(json.optString("data"), AddEmotionResult.class);
    }

    public class AddEmotionResult {
        private EmotionDetail add;
        private String lastModifiedTime;

        public EmotionDetail getAdd() {
            return add;
        }

        public String getLastModifiedTime() {
            return lastModifiedTime;
        }
    }
}
