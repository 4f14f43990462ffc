/*
 * Posts to the attendance-activity endpoint without form fields and returns the reply as a
 * JSONObject. handleRawResultData returns true.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendAdsRequest extends Request<JSONObject> {

    public DAttendAdsRequest(Response.ResponseCallback<JSONObject> callback) {
        // The query string is part of the fixed URL, and getParams is not overridden.
        super(1, UrlUtils.buildUrl("/attendancelight/rest/activity/attendanceActivity?lappName=attendancelight"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // Text that is not a JSON object throws here and is rethrown as ParseException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

}
