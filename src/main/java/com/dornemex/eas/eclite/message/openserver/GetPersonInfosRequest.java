package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Looks up people by their ids (ids: a JSON array, as text).
 */
public class GetPersonInfosRequest extends SignedApiRequest {

    public String ids;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/contacts/getPersonInfos");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("ids", ids);
        return json;
    }
}
