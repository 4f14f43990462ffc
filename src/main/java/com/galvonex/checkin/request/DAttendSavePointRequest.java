/*
 * Saves an attendance setting to saveAttSet.json: setParams takes positions, attendance times and
 * source settings as ready-made strings plus a section count, and getParams sends them unchanged
 * as form fields; the reply is returned as a JSONObject.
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

public class DAttendSavePointRequest extends Request<JSONObject> {


    /**
     * The three string fields are passed through untouched, with no serialization in this class;
     * before setParams runs they are null and go into the map as null values.
     */
    private String positions;
    private String attendanceTimes;
    private String sourceAttSetsStr;
    private int clockInSectionTimes;

    public DAttendSavePointRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/saveAttSet.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("positions", positions);
        params.put("attendanceTimes", attendanceTimes);
        params.put("sourceAttSetsStr", sourceAttSetsStr);
        // The int count goes out as decimal text, so 2 becomes "2", and it is "0" when setParams
        // was never called.
        params.put("clockInSectionTimes", String.valueOf(clockInSectionTimes));
        return params;
    }

    public void setParams(String positions, String attendanceTimes, String sourceAttSetsStr, int clockInSectionTimes) {
        this.positions = positions;
        this.attendanceTimes = attendanceTimes;
        this.sourceAttSetsStr = sourceAttSetsStr;
        this.clockInSectionTimes = clockInSectionTimes;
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
