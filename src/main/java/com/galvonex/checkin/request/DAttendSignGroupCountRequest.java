/*
 * Sends the stored network id to the inner network config endpoint and returns the reply as a
 * JSONObject; it needs no setter because its only parameter comes from UserPrefs.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendSignGroupCountRequest extends Request<JSONObject> {
    public DAttendSignGroupCountRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-signapi/config/inner/config/network"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> params = new HashMap<>();
        // The network id is read from UserPrefs each time getParams is called, not when the
        // request is constructed.
        params.put("networkId", UserPrefs.getNetworkId());
        return params;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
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
