/*
 * Sends a face-to-face session id to the abort endpoint. The id is set through setParam, and the
 * reply content is not read.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class F2FAbortRequest extends PureJSONRequest<F2FAbortRequest.AbortResult> {

    private String sessionId;

    public F2FAbortRequest(Response.ResponseCallback<AbortResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/f2fgroup/abort"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        return json.toString();
    }

    @Override
    protected AbortResult parse(String data) throws ParseException {
        // The data string is ignored, so each successful reply yields a new, empty AbortResult.
        AbortResult result = new AbortResult();
        return result;
    }

    public void setParam(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * An inner, non-static class with no fields, so each instance is tied to the request that
     * created it.
     */
    public class AbortResult {

    }
}
