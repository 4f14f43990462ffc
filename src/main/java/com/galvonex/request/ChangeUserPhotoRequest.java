/*
 * Builds a multipart upload: getParams supplies the text fields collected by setParams, and
 * getFilePaths names one file under the part key photo. parse reads the JSON reply and returns its
 * photoUrl string.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads a new photo for the signed-in user; the result is the photo's URL.
 */
public class ChangeUserPhotoRequest extends MultipartRequest<String> {
    /**
     * Filled only by setParams; getParams hands out this same map, so later changes to it show up
     * in the request.
     */
    private final Map<String, String> params = new HashMap<>();
    private String filePath;

    public ChangeUserPhotoRequest(Response.ResponseCallback<String> callback) {
        super(1, UrlUtils.buildUrl("openaccess/newrest/changeUserPhoto"), callback);
    }

    public void setParams(String token, String tokenSecret, String appKey, String eid, String filePath) {
        params.put("token", token);
        params.put("tokenSecret", tokenSecret);
        params.put("appKey", appKey);
        params.put("eid", eid);
        this.filePath = filePath;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        // One key with one path; if setParams was never called, the list holds a single null path.
        return Collections.singletonMap("photo", Collections.singletonList(filePath));
    }

    @Override
    protected String parse(String data) throws ParseException {
        try {
            // optString yields an empty string, not null, when photoUrl is missing; text that is
            // not a JSON object raises JSONException, which is rethrown as ParseException.
            return new JSONObject(data).optString("photoUrl");
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }
}
