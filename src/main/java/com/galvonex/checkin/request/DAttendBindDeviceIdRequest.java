/*
 * Calls the binding-device endpoint with method code 0 and no form fields, and hands the reply to
 * the callback parsed as a JSONObject.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendBindDeviceIdRequest extends Request<JSONObject> {

    public DAttendBindDeviceIdRequest(Response.ResponseCallback<JSONObject> callback) {
        // The enterprise ID is fixed into the URL when the object is built, not when the request
        // is sent.
        super(0, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/mobile/bindingDevice.json"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // A body that is not a JSON object makes this constructor throw; the error is rethrown
            // as ParseException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

}
