/*
 * Sends a single string value and uses Gson to read the reply back into a Result. Call setParam
 * first, or the body is "{}" because put drops a null value. The value goes out as given, with no
 * check that it is "true" or "false".
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows or hides the focus-attention view ("true"/"false"); the result is the stored value.
 */
public class ToggleFocusAttentionRequest extends PureJSONRequest<ToggleFocusAttentionRequest.Result> {
    private String value;

    public ToggleFocusAttentionRequest(Response.ResponseCallback<Result> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/setFocusAttention.action"), callback);
    }

    public void setParam(String value) {
        this.value = value;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("value", value);
        return json.toString();
    }

    @Override
    protected Result parse(String data) throws ParseException {
        try {
            // Gson errors are rethrown as ParseException. An empty reply yields null, and a reply
            // without "value" yields a Result whose value is null.
            return new Gson().fromJson(data, Result.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class Result {
        public String value;
    }
}
