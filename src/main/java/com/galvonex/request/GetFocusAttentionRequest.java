/*
 * Sends an empty JSON object and reads back a single value field; the setting arrives as text, so
 * callers compare strings rather than reading a boolean.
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
 * Whether the focus-attention view is shown ("true"/"false").
 */
public class GetFocusAttentionRequest extends PureJSONRequest<GetFocusAttentionRequest.Result> {

    public GetFocusAttentionRequest(Response.ResponseCallback<Result> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/getFocusAttention.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected Result parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, Result.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class Result {
        /**
         * Stays a String even if the reply holds a JSON boolean, which Gson converts to its text
         * form; a missing key leaves it null.
         */
        public String value;
    }
}
