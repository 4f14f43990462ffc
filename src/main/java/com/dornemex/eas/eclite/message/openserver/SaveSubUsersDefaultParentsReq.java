/*
 * Builds the signed request that sets a default parent for a person, sending defaultParentId,
 * ptype and personId exactly as the caller set them.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

public class SaveSubUsersDefaultParentsReq extends SignedApiRequest {

    public String defaultParentId;
    /**
     * ptype is a primitive, so it is always sent and is 0 when left unset.
     */
    public int ptype;
    public String personId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/saveSubUsersDefaultParents");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("defaultParentId", defaultParentId);
        json.put("ptype", ptype);
        json.put("personId", personId);

        return json;
    }

}
