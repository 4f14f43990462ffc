/*
 * A request to openaccess/newrest/verifyCheckCodeOnly that submits a phone number with its check
 * code. It sends phone and checkCode both as parameters and as a JSON body, and isJsonBody returns
 * true. Every call adds a fixed appkey header plus a signature header taken from EnvConfig.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class VerifyCheckCodeRequest extends NetRequest {
    public String checkCode;
    public String phone;

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("phone", phone).add("checkCode", checkCode).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("checkCode", checkCode);
        return json;
    }

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/newrest/verifyCheckCodeOnly");
    }

    @Override
    public NameValuePair[] getHeaders() {
        return NameValuePair.of("appkey", "eHVudG9uZw").add("signature", EnvConfig.headerSignature()).toArray();
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }
}
