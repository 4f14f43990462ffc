/*
 * Asks the server to ignore a recommended partner, identified by user id and phone. The setters
 * fill the two fields, and getPureJSON writes them into one JSON object when the body is built.
 * getHeaders adds the appkey and signature headers to the base ones, and parse discards the reply.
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

public class IgnorePartnersRequest extends PureJSONRequest<Void> {

    private String phone;
    private String userId;

    public IgnorePartnersRequest( Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("inforecommend/info/ignorepartners"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Fields that are still null at this point are left out, because put with a null value
        // removes the key. For example, calling only setPhone gives {"phone":...}.
        object.put("userId", userId);
        object.put("phone", phone);
        return object.toString();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected Void parse(String json) throws ParseException {
        // Returns null for the Void result, whatever the reply text holds.
        return null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
