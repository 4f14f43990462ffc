/*
 * Builds the attendance location report: callers store coordinates, an auto-sign flag and a BSSID
 * with setParams, getParams turns them into string form fields, and the reply body is parsed as
 * one JSON object.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DAttendLocationReportRequest extends Request<JSONObject> {

    /**
     * These fields keep their defaults until setParams runs, so a request that was never set sends
     * longitude and latitude as "0.0" and isAutoSign as "true".
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    private boolean isAutoSign = true;
    private String mBssid;

    public DAttendLocationReportRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-core/attendance/report"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("isAutoSign", String.valueOf(isAutoSign));
        // mBssid is null until setParams is called, and HashMap accepts the null value.
        params.put("bssid", mBssid);
        return params;
    }

    public void setParams(double longitude, double latitude, boolean isAutoSign, String bssid) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.isAutoSign = isAutoSign;
        mBssid = bssid;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
