/*
 * Posts an open token, the phone number, the check code and a bind type, all set together through
 * setParams. The reply is not read and the callback gets null. It differs from
 * UpdatePhoneAccountAppKeyRequest in its endpoint and in its key names, openToken, phone and
 * checkCode.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a new phone number to the account, proven by the SMS code.
 */
public class UpdatePhoneAccountRequest extends PureJSONRequest<Void> {
    private String openToken;
    private String phone;
    private String checkCode;
    private String bindType;

    public UpdatePhoneAccountRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/updatePhoneAccount"), callback);
    }

    public void setParams(String openToken, String phone, String checkCode, String bindType) {
        this.openToken = openToken;
        this.phone = phone;
        this.checkCode = checkCode;
        this.bindType = bindType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("openToken", openToken);
        json.put("phone", phone);
        json.put("checkCode", checkCode);
        // bindType is passed through unchanged. If any of the four values is null, put drops its
        // key from the body.
        json.put("bindType", bindType);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
