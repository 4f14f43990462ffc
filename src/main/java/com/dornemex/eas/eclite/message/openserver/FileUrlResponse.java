/*
 * Reads the download address from data.fileUrl; fileUrl stays null when data is missing, and
 * becomes an empty string when data lacks the key.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * Where a stored file can be downloaded.
 */
public class FileUrlResponse extends NetResponse {

    public String fileUrl;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        fileUrl = data.optString("fileUrl");
    }
}
