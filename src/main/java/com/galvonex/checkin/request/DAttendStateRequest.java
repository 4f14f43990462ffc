/*
 * Builds a request that fetches the attendance switches, with method code 0 and a URL that embeds
 * the current network from AppConfig2, and passes the whole reply to the callback as one
 * JSONObject.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the attendance switches (exception feedback, outdoor sign check); parse returns the whole body as JSON.
 */
public class DAttendStateRequest extends Request<JSONObject> {

    public DAttendStateRequest(Response.ResponseCallback<JSONObject> callback) {
        // The URL is fixed when the request is constructed, so later changes to the network in
        // AppConfig2 do not affect a request that already exists.
        super(0, UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/getAttendanceState.json"), callback);
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            // Android's JSONException is checked, so it is wrapped to fit the declared throws
            // clause; an empty or non-JSON body, such as "", fails here.
            throw new ParseException(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
