/*
 * Posts a phone number, the check code and the register flag to a user-activation endpoint. It
 * reuses BaseLoginRequest for the reply, which reaches the callback as a LoginResult. The flag is
 * fixed in the constructor, while phone and code come later through setParams.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS code and activates the phone's account, signing it in; register says whether
 * this is a new registration.
 */
public class VerifyCheckCodeAndActiveUserRequest extends BaseLoginRequest {
    private final boolean register;
    private String phone;
    private String checkCode;

    public VerifyCheckCodeAndActiveUserRequest(boolean register, Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.buildUrl("openaccess/user/verifyCheckCodeAndActiveUser"), callback);
        this.register = register;
    }

    public void setParams(String phone, String checkCode) {
        this.phone = phone;
        this.checkCode = checkCode;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("checkCode", checkCode);
        // Sent as a JSON boolean. It is never omitted, because a primitive cannot be null.
        json.put("register", register);
        return json.toString();
    }
}
