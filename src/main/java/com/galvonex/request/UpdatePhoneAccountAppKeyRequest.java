package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the account from the old phone number to the new one, proven by the password.
 */
public class UpdatePhoneAccountAppKeyRequest extends PureJSONRequest<Void> {
    private String oldPhone;
    private String newPhone;
    private String password;
    private String userId;

    public UpdatePhoneAccountAppKeyRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/updatePhoneAccountAppKey"), callback);
    }

    public void setParams(String oldPhone, String newPhone, String password, String userId) {
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
        this.password = password;
        this.userId = userId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("oldPhone", oldPhone);
        json.put("newPhone", newPhone);
        json.put("password", password);
        json.put("userId", userId);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
