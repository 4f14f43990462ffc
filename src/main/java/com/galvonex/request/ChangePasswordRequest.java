/*
 * Packs the account name, new password and check code, all given to the constructor, into one JSON
 * object that is built anew on each getPureJSON call; parse throws nothing and returns null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the account, proven by the SMS check code.
 */
public class ChangePasswordRequest extends PureJSONRequest<Void> {
    private String userName;
    private String password;
    private String checkCode;

    public ChangePasswordRequest(String userName, String password, String checkCode, Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changePassword"), callback);
        this.userName = userName;
        this.password = password;
        this.checkCode = checkCode;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userName", userName);
        // The password is written exactly as passed in, so any transformation has to happen before
        // the constructor; a null value drops the key.
        json.put("password", password);
        json.put("checkCode", checkCode);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
