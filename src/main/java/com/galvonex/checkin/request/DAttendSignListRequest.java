/*
 * Requests the clockdetail currentlist endpoint with no added parameters and returns the body as a
 * JSONObject, failing with ParseException when the body is not a single JSON object.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendSignListRequest extends Request<JSONObject> {


    public DAttendSignListRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-signapi/clockdetail/sign/currentlist"), callback);
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // Only JSONException is caught here, and it covers malformed text and a top-level
            // array alike.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
