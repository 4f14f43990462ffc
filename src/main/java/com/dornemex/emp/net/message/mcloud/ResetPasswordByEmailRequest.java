/*
 * Sends email as the only key of a JSON body to mcloud/user/resetPasswordByEmail. Set email before
 * the request builds its body; when it is null the key is dropped and the body is {}.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Sends a password-reset mail.
 */
public class ResetPasswordByEmailRequest extends NetRequest {

    public String email;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/user/resetPasswordByEmail");
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("email", email);
        return json;
    }
}
