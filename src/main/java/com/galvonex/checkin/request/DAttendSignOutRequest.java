/*
 * Builds the outdoor sign request to the signOut endpoint. Callers first call setParams, and
 * optionally setAssistantLocationInfo, then hand the request to the network layer. That layer
 * calls getHeaders and getParams when sending and parse on the reply. getParams builds the body
 * anew on each call from the current fields, and reads userId and networkId from UserPrefs at that
 * moment.
 */
package com.galvonex.checkin.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.utils.anticheat.AntiCheatHelper;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outdoor sign post: place, position, photos, remark and, for an offline sign, its clock token.
 */
public class DAttendSignOutRequest extends Request<JSONObject> {

    private String address;
    private double lat;
    private double lng;
    private String photoIds;
    private String feature;
    private String featureDetail;
    private String remark;
    private String xToken;
    private String token;
    private String configId;
    // 辅助定位信息
    private String locationInfo;

    public DAttendSignOutRequest(Response.ResponseCallback<JSONObject> callback) {
        // The endpoint path becomes a full URL once, here in the constructor, so a later change to
        // the base URL does not reach an existing request.
        super(1, UrlUtils.getFullUrl("/attendance-signapi/signservice/sign/signOut"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the app signature on top of the base headers, so each signOut request carries it as
        // well as whatever the base class sends.
        return AntiCheatHelper.addAppSignature(super.getHeaders());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // lat and lng are always sent; if setParams was never called they go out as "0.0".
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("userId", UserPrefs.getWbUserId());
        params.put("networkId", UserPrefs.getNetworkId());
        // configId is added even when null or empty, unlike the optional fields that follow.
        params.put("configId", configId);
        putIfSet(params, "address", address);
        putIfSet(params, "photoIds", photoIds);
        putIfSet(params, "feature", feature);
        putIfSet(params, "featureDetail", featureDetail);
        putIfSet(params, "remark", remark);
        putIfSet(params, "xtoken", xToken);
        putIfSet(params, "token", token);
        putIfSet(params, "locationInfo", locationInfo);
        return params;
    }

    /**
     * Skips null and empty strings, so an unset field leaves its key out of the body rather than
     * sending an empty value; for example, a remark of "" adds no remark key.
     */
    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Replaces all ten values at once. locationInfo is kept separate and is set only through
     * setAssistantLocationInfo, so calling this does not clear it.
     */
    public void setParams(String address, double lat, double lng, String photoIds, String feature, String featureDetail,
                          String remark, String xToken, String token, String configId) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.photoIds = photoIds;
        this.feature = feature;
        this.featureDetail = featureDetail;
        this.remark = remark;
        this.xToken = xToken;
        this.token = token;
        this.configId = configId;
    }

    /**
     * 设置辅助定位的locationInfo
     */
    public void setAssistantLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // The whole reply text becomes the result; a body that is not a JSON object raises
            // ParseException, wrapping the JSONException.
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
