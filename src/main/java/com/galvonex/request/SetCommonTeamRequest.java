/*
 * Posts an eid to the setDefaultNetwork endpoint as a JSON body, with signed headers added. The
 * class uses a raw PureJSONRequest, so the callback's type is unchecked, and the reply is
 * discarded.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCommonTeamRequest extends PureJSONRequest {

    private String eid;


    public SetCommonTeamRequest(Response.ResponseCallback responseCallback) {
        super(UrlUtils.buildUrl("openaccess/network/setDefaultNetwork"),responseCallback);
    }

    /**
     * Must be called before sending; without it the body is "{}".
     */
    public void setParams(String eid){
        this.eid = eid;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid",eid);
        return json.toString();
    }

    @Override
    protected Object parse(String result) throws ParseException {
        return null;
    }
}
