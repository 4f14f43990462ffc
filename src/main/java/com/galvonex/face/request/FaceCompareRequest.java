/*
 * Sends a file id to the compare-by-file-id endpoint and parses the response text into a
 * JSONObject. setParams must run before the body is built, because the id is read only when
 * getPureJSON creates the JSON.
 */
package com.galvonex.face.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCompareRequest extends PureJSONRequest<JSONObject> {
    private String mCompareFileId;

    public FaceCompareRequest(Response.ResponseCallback<JSONObject> responseCallback) {
        super(UrlUtils.getApiUrl("/gateway/openface/face/compareByFileId"), responseCallback);
    }

    public void setParams(String fileId) {
        mCompareFileId = fileId;
    }

    /**
     * If setParams was never called, the id is null, and org.json's put drops a null value, so the
     * body becomes an empty object.
     */
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fileId", mCompareFileId);
        return json.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        // A body that is not valid JSON yields null here instead of a ParseException.
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
