/*
 * Submits one attendance sign-in with position, WiFi, photo, token and face data. setParams fills
 * the main fields, while setFaceToken and setAssistantLocationInfo are set separately. getHeaders
 * adds the face token and passes the headers through AntiCheatHelper.addAppSignature. getParams
 * builds the form, always including coordinates, user and network ids, ssid, bssid and configId,
 * but dropping optional fields that are empty. The reply is returned as a JSONObject.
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

public class DAttendSignInRequest extends Request<JSONObject> {

    /**
     * String fields start empty, so their optional entries are skipped until set; faceToken,
     * locationInfo and positionId start null, which TextUtils.isEmpty also treats as empty.
     */
    private double lat = 0d;
    private double lng = 0d;
    private String ssid = "";
    private String bssid = "";
    private String photoIds = "";
    private String token = "";
    private String configId = "";
    private String removeRecordId = "";
    private String xToken = "";
    private String faceToken;
    // 辅助定位信息
    private String locationInfo;
    private String feature = "";
    private String positionId;

    public DAttendSignInRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-signapi/signservice/sign/signIn"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // A null or empty face token adds no header, and the signature helper still runs on the
        // resulting map.
        if (!TextUtils.isEmpty(faceToken)) {
            headers.put("faceToken", faceToken);
        }
        return AntiCheatHelper.addAppSignature(headers);
    }

    @Override
    public Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        // User and network ids are read from UserPrefs when getParams is called and are not stored
        // on the request.
        params.put("userId", UserPrefs.getWbUserId());
        params.put("networkId", UserPrefs.getNetworkId());
        params.put("ssid", ssid);
        params.put("bssid", bssid);
        if (!TextUtils.isEmpty(photoIds)) {
            params.put("photoIds", photoIds);
        }
        if (!TextUtils.isEmpty(xToken)) {
            params.put("xtoken", xToken);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        // configId is always put, even when empty, unlike the optional fields around it; a null
        // passed to setParams goes into the map as null.
        params.put("configId", configId);
        if (!TextUtils.isEmpty(removeRecordId)) {
            params.put("removeRecordId", removeRecordId);
        }
        if (!TextUtils.isEmpty(feature)) {
            params.put("feature", feature);
        }
        if (!TextUtils.isEmpty(positionId)) {
            params.put("positionId", positionId);
        }
        if (!TextUtils.isEmpty(locationInfo)) {
            params.put("locationInfo", locationInfo);
        }
        return params;
    }

    /**
     * 设置辅助定位的locationInfo
     */
    public void setAssistantLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    /**
     * The first argument is stored as removeRecordId, and xToken comes before token, so callers
     * must keep this order; setParams does not touch faceToken or locationInfo.
     */
    public void setParams(String recoverRecordId, double lat, double lng, String ssid, String bssid, String photoIds, String xToken, String token, String configId, String feature, String positionId) {
        this.lat = lat;
        this.lng = lng;
        this.ssid = ssid;
        this.bssid = bssid;
        this.photoIds = photoIds;
        this.token = token;
        this.xToken = xToken;
        this.configId = configId;
        this.removeRecordId = recoverRecordId;
        this.feature = feature;
        this.positionId = positionId;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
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
