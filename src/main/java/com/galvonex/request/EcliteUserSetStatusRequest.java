/*
 * Sends a caller-supplied string as the request body to the set-status endpoint and parses the
 * reply into a JSONObject.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EcliteUserSetStatusRequest extends PureJSONRequest<JSONObject> {

    private String arg;

    public EcliteUserSetStatusRequest(
            String arg, Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/setStatus.action"),
                callback);
        this.arg = arg;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The body is arg exactly as given; no JSON is built here, so the caller owns its format.
        return arg;
    }

    @Override
    protected JSONObject parse(String data) throws ParseException {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object reaches the caller as a ParseException wrapping
            // the JSONException.
            throw new ParseException(e);
        }
    }
}
