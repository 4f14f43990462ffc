/*
 * Parses a colon-separated bridge message into a method name, a callback id and optional JSON
 * parameters. Index 0 is ignored, index 1 is the method and index 2 the callback id. A fourth
 * field, when present, is URL-decoded as UTF-8 and parsed as a JSON object.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class BridgeRequest {


    private String method;
    private String callbackId;
    private JSONObject params;

    public JSONObject getParams() {
        return params;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void parse(String jsonStr) throws Exception {
        // Null or blank input leaves all fields null and raises no error.
        if (jsonStr == null || jsonStr.trim().length() == 0) {
            return;
        }

        // Example: "x:ui.toast:7:%7B%7D" gives method "ui.toast", callbackId "7" and params {}.
        // Fields after index 3 are ignored.
        String[] items = jsonStr.split(":");
        if (items.length < 3) {
            throw new IllegalArgumentException("参数无法解码,编码错误");
        }
        method = items[1];
        callbackId = items[2];
        if (items.length > 3) {
            String paramStr = items[3];
            if (paramStr != null && paramStr.trim().length() != 0) {

                try {
                    paramStr = URLDecoder.decode(paramStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("参数无法解码,编码错误");
                }

                // The literal "undefined" leaves params null instead of failing JSON parsing.
                if (!"undefined".equals(paramStr)) {
                    params = new JSONObject(paramStr);
                }
            }
        }
    }

}
