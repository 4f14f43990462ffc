/*
 * Asks the appPersonIsAuth action whether a person has authorized an app. It posts the personId
 * and appId set through the setters and hands the raw reply text to the callback without parsing
 * it.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPersonAuthReq extends PureJSONRequest<String> {
    /**
     * Null ids are left out of the body by org.json.
     */
    private String personId;
    private String appId;

    public AppPersonAuthReq(Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("/3gol/appPersonIsAuth.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("personId",personId);
        jsonObject.put("appId",appId);
        return jsonObject.toString();
    }

    @Override
    protected String parse(String result) throws ParseException {
        return result;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
