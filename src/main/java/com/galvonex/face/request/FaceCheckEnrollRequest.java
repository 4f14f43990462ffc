/*
 * Builds a request to the face check endpoint with an empty JSON object as its body, and parses
 * the response text into a JSONObject of the type given to the callback at construction.
 */
package com.galvonex.face.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：check face
 */
public class FaceCheckEnrollRequest extends PureJSONRequest<JSONObject> {

    //接口返回原始数据
    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    public FaceCheckEnrollRequest(Response.ResponseCallback<JSONObject> responseCallback) {
        super(UrlUtils.getApiUrl("/gateway/openface/face/check"), responseCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    /**
     * If the text is not valid JSON, the JSONException is only printed as a stack trace, so the
     * result is null rather than a ParseException.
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
}
