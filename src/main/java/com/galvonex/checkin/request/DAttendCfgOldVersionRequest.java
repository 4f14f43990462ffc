/*
 * Sends the caller's network id, user id and coordinates as request parameters to the sign
 * configuration endpoint, and returns the response body as a JSONObject. setParams must run before
 * the request is dispatched, because getParams reads the fields at that point.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到配置请求
 */
public class DAttendCfgOldVersionRequest extends Request<JSONObject> {

    private String networkId;
    private String userId;
    /**
     * Coordinates default to 0, so a request sent without setParams carries "0.0" for both and
     * null ids.
     */
    private double lon = 0;
    private double lat = 0;

    public DAttendCfgOldVersionRequest(Response.Listener<JSONObject> listener) {
        // Method code 1 is passed to the base Request, and UrlUtils.buildUrl resolves the path
        // once, at construction.
        super(1, UrlUtils.buildUrl("/attendance-signapi/config/inner/set/signConfig"), listener);
    }

    /**
     * @see com.galvonex.networksdk.request.Request#getParams()
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("networkId", networkId);
        map.put("userId", userId);
        map.put("longitude", String.valueOf(lon));
        map.put("latitude", String.valueOf(lat));
        return map;
    }

    /**
     * @see com.galvonex.networksdk.request.Request#handleRawResultData()
     */
    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    /**
     * @see com.galvonex.networksdk.request.Request#parse(java.lang.String)
     */
    @Override
    protected JSONObject parse(String content) throws ParseException {
        // A body that is not a JSON object, such as an array or plain text, raises JSONException,
        // which is rethrown as ParseException.
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public void setParams(String networkId, String userId, double lon,
            double lat) {
        this.networkId = networkId;
        this.userId = userId;
        this.lon = lon;
        this.lat = lat;
    }
}
