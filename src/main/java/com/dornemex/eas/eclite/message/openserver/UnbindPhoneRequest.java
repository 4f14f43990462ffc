/*
 * Builds a signed request to unbind the phone whose body carries only the current open token from
 * EmpAccountManager.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

/**
 * Removes the phone number bound to my account.
 */
public class UnbindPhoneRequest extends SignedApiRequest {

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/unbindPhone");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The token is read on each call to getJsonBody instead of being kept in a field, so
        // callers set nothing.
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json;
    }
}
