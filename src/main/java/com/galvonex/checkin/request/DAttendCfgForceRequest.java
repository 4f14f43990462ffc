/*
 * Posts networkId and userId to the signConfigForce endpoint and returns the reply as a
 * JSONObject. setParams must run before the request is sent, because getParams only copies the two
 * fields.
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

public class DAttendCfgForceRequest extends Request<JSONObject> {

    private String networkId;
    private String userId;

    /**
     * Stores both values; a second call replaces them.
     */
    public void setParams(String networkId,String userId){
        this.networkId = networkId;
        this.userId = userId;
    }

    public DAttendCfgForceRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.buildUrl("/attendance-signapi/config/inner/set/signConfigForce"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // Text that is not a JSON object throws JSONException, which is rethrown as
            // ParseException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Both keys are always put. Their values are null if setParams was never called.
        postParam.put("networkId",networkId);
        postParam.put("userId",userId);
        return postParam;
    }

}
