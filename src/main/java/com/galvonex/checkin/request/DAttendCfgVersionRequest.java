/*
 * Posts networkId, userId and cfgVersion to the cfgVersionValidate endpoint and returns the reply
 * as a JSONObject. setParams should run before sending, because getParams copies whatever the
 * fields hold at that moment.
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

public class DAttendCfgVersionRequest extends Request<JSONObject> {

    private String networkId;
    private String userId;
    private String cfgVersion;

    /**
     * Each call overwrites all three fields, even with null.
     */
    public void setParams(String networkId,String userId,String cfgVersion){
        this.networkId = networkId;
        this.userId = userId;
        this.cfgVersion = cfgVersion;
    }

    public DAttendCfgVersionRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.buildUrl("/attendance-signapi/config/inner/set/cfgVersionValidate"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            // Malformed JSON is wrapped in ParseException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // All three keys are put every time; unset fields go in as null.
        postParam.put("networkId",networkId);
        postParam.put("userId",userId);
        postParam.put("cfgVersion",cfgVersion);
        return postParam;
    }

}
