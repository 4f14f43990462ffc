package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Asks for the key and token that an SMS code request is signed with.
 */
public class CodeKeyRequest extends SignedApiRequest {

    public String uuid;
    public String phone;
    public String codeKeyUpdateTime;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getCodeKey");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("phone", phone);
        json.put("codeKeyUpdateTime", codeKeyUpdateTime);
        return json;
    }
}
