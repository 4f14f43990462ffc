/*
 * Looks up a user's display name by user id. setUserid stores the id. getPureJSON sends it as
 * "userid", with the appkey and signature headers added. parse reads "creatorName" from the reply
 * object.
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

/**
 * 根据userId获取用户姓名
 */

public class GetCreatorNameByIdRequest extends PureJSONRequest<String> {
    public GetCreatorNameByIdRequest(Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getCreatorNameById"), callback);
    }

    private String userid;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userid", userid);
        return data.toString();
    }

    @Override
    protected String parse(String originJson) throws ParseException {
        JSONObject json = null;
        String creatorName = null;
        try {
            // A missing "creatorName" key gives an empty string rather than null. A body that is
            // not a JSON object is printed and then rethrown as ParseException.
            json = new JSONObject(originJson);
            creatorName = json.optString("creatorName");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
        return creatorName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
