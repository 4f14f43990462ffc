/*
 * Sends one attendance switch to setAttendanceState.json. setParams stores a field name and a
 * value, and getParams turns them into a one-entry form map with the name as the key. Unlike the
 * sign requests, it adds no app signature header and no user ids; the network id is part of the
 * URL instead.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets one attendance switch: the server field name and its value ("true" or "false").
 */
public class DAttendStateChangeRequest extends Request<JSONObject> {
    private String state;
    private String value;

    public DAttendStateChangeRequest(Response.ResponseCallback<JSONObject> callback) {
        // AppConfig2.getNetwork() is read once here, so the URL keeps whichever network was
        // current when the request was created.
        super(1, UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/setAttendanceState.json"), callback);
    }

    public void setParams(String state, String value) {
        this.state = state;
        this.value = value;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Relies on setParams having run: before that, state is null and the map gets a single
        // null key with a null value.
        params.put(state, value);
        return params;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // The reply text is parsed as a JSON object; anything else becomes a ParseException.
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
