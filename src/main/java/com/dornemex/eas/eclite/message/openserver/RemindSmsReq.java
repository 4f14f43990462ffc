/*
 * Builds the signed request that sends a reminder SMS to an external contact identified by
 * personId, together with the stored open token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

/**
 * 提醒短信
 */
public class RemindSmsReq extends SignedApiRequest {

    public String personId; //外部联系人Id

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/remindsms");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // personId is sent under the key extcontactid.
        json.put("extcontactid", personId);
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json;
    }

}
