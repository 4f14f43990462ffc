/*
 * Posts openId, newPhone, password and bindType, all set together through setParams, and hands
 * null to the callback on success because the reply is not read. Any of the four left null is
 * dropped from the body by put.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the user's (openId) account to the new phone number, proven by the SMS code, with the bind
 * type the caller gives.
 */
public class UpdatePhoneAccountAppKeyRequest extends PureJSONRequest<Void> {
    private String openId;
    private String newPhone;
    private String password;
    private String bindType;

    public UpdatePhoneAccountAppKeyRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/updatePhoneAccountAppKey"), callback);
    }

    public void setParams(String openId, String newPhone, String password, String bindType) {
        this.openId = openId;
        this.newPhone = newPhone;
        this.password = password;
        this.bindType = bindType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // These key strings are the names the server reads, so renaming a Java field must leave
        // them unchanged.
        json.put("openId", openId);
        json.put("newPhone", newPhone);
        json.put("password", password);
        json.put("bindType", bindType);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
