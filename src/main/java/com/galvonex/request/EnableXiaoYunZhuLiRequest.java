/*
 * Sends a request with an empty JSON body to the robot introduce endpoint and returns the raw
 * reply text to the callback.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启用小云助理请求
 */

public class EnableXiaoYunZhuLiRequest extends PureJSONRequest<String> {
    public EnableXiaoYunZhuLiRequest(Response.ResponseCallback<String>
                                             callback) {
        super(UrlUtils.buildUrl("/gateway/xt-robot/xy/introduce"), callback);

    }

    @Override
    public String getPureJSON() throws JSONException {
        // The body carries no parameters, so getPureJSON always yields "{}".
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        // No parsing is done, so the callback gets whatever text the server sent.
        return data;
    }
}
