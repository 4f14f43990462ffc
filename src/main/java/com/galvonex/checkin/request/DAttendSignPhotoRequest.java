/*
 * Builds the photo sign request to the signPhoto endpoint. setParams stores the values, getHeaders
 * adds the app signature, getParams turns the fields into a form map each time it is called, and
 * parse turns the reply into a JSONObject. userId and networkId come from UserPrefs at send time,
 * not when setParams runs.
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
 * Photo sign post: the uploaded photos, the place, the kind of sign (type) and its time.
 */
public class DAttendSignPhotoRequest extends Request<JSONObject> {

    private String feature;
    private String photoIds;
    private String remark;
    private String branchId;
    private int type;
    private String featureDetail;
    private String pointId;
    private long time;

    public DAttendSignPhotoRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-signapi/signservice/sign/signPhoto"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        return AntiCheatHelper.addAppSignature(super.getHeaders());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserPrefs.getWbUserId());
        params.put("networkId", UserPrefs.getNetworkId());
        // type is always sent; if it was never set it goes out as "0".
        params.put("type", String.valueOf(type));
        // A time of zero or below counts as unset and is left out. For example, 0 sends no time
        // key, while 1700 would be sent as "1700".
        if (time > 0) {
            params.put("time", String.valueOf(time));
        }
        putIfSet(params, "feature", feature);
        putIfSet(params, "photoIds", photoIds);
        putIfSet(params, "remark", remark);
        putIfSet(params, "branchId", branchId);
        putIfSet(params, "featureDetail", featureDetail);
        putIfSet(params, "pointId", pointId);
        return params;
    }

    /**
     * Same rule as in the outdoor request: a null or empty string leaves its key out of the body.
     */
    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Overwrites every field, so a reused request keeps nothing from an earlier call.
     */
    public void setParams(String feature, String photoIds, String remark, String branchId, int type,
                          String featureDetail, String pointId, long time) {
        this.feature = feature;
        this.photoIds = photoIds;
        this.remark = remark;
        this.branchId = branchId;
        this.type = type;
        this.featureDetail = featureDetail;
        this.pointId = pointId;
        this.time = time;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // A reply that is not a JSON object fails with ParseException rather than returning
            // null.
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
