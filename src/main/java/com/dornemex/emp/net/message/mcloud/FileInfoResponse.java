package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The files' details as the server lists them; toJson hands them on to a light app unchanged.
 */
public class FileInfoResponse extends NetResponse {

    private JSONArray files = new JSONArray();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("files");
        }
        if (array != null) {
            files = array;
        }
    }

    public JSONArray toJson() {
        return files;
    }
}
