package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Fetches the company's contact details.
 */
public class CompanyContactRequest extends SignedApiRequest {

    public String eid;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getCompanyContact");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        return json;
    }
}
