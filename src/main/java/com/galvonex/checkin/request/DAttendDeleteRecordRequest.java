/*
 * Posts one recordId to the delRecord endpoint and gives the reply to the callback as a
 * JSONObject. setParams supplies the ID and must run before the request is sent.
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

public class DAttendDeleteRecordRequest extends Request<JSONObject> {

    private String recordId;

    public void setParams(String recordId){
        this.recordId = recordId;
    }

    public DAttendDeleteRecordRequest(Response.ResponseCallback<JSONObject> callback) {
        // The URL holds no ID; the record is named only by the form field.
        super(1, UrlUtils.buildUrl("/attendance-signapi/signservice/sign/delRecord"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // A body that is not JSON object text surfaces as ParseException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Put even when null, which happens if setParams was never called.
        postParam.put("recordId",recordId);
        return postParam;
    }

}
