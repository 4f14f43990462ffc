/*
 * Treats the whole reply body as a UTF-8 URL string instead of JSON, so decodeBody does nothing;
 * an empty body leaves url unset.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class UrlResponse extends NetResponse {

    public String url;

    @Override
    public void decode(byte[] bytes) throws Exception {
        String str = new String(bytes, "UTF-8");
        if (!StringUtils2.isEmpty(str)) {
            url = str;
        }
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }
}
