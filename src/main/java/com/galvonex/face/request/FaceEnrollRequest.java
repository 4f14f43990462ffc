/*
 * Uploads one or more face images as a multipart request to the enroll endpoint and parses the
 * response into a JSONObject. The signed-in network and user ids from UserPrefs go along as form
 * fields. Callers supply the image paths through setParam, and getFilePaths returns whatever list
 * was set last.
 */
package com.galvonex.face.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEnrollRequest extends MultipartRequest<JSONObject> {

    private List<String> mFilePaths;

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    public FaceEnrollRequest(Response.ResponseCallback<JSONObject> responseCallback) {
        super(1, UrlUtils.getUploadUrl("/gateway/openface/face/enroll"), responseCallback);
    }

    /**
     * All paths go under the single part name "face"; the list is null until setParam is called.
     */
    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> map = new HashMap();
        map.put("face", mFilePaths);

        return map;
    }

    /**
     * A null or empty id is left out rather than sent as an empty field, so the map can have zero,
     * one or two entries.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        String networkId = UserPrefs.getNetworkId();
        if (!TextUtils.isEmpty(networkId)) {
            params.put("networkId", networkId);
        }
        String userId = UserPrefs.getWbUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        return params;
    }

    /**
     * Invalid JSON yields null, not a ParseException.
     */
    @Override
    protected JSONObject parse(String response) throws ParseException {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    public void setParam(List<String> fileLsit) {
        mFilePaths = fileLsit;
    }
}
