/*
 * Builds a signed request that posts networkId and handPersonId as a JSON body to the
 * handOverNetwork path, with no form parameters. The setters only store values, so both must be
 * set before the body is built.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

public class HandOverTeamRequest extends SignedApiRequest {
    private String mNetworkId;
    private String handPersonId;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("networkId", mNetworkId);
        // As with networkId, a null handPersonId leaves its key out of the body, because
        // org.json's put with a null value adds nothing.
        jsonObject.put("handPersonId", handPersonId);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/handOverNetwork");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    public void setHandPersonId(String handPersonId) {
        this.handPersonId = handPersonId;
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;

    }
}
