/*
 * Builds a signed request that posts a JSON body holding only networkId to the quitDefaultNetwork
 * path, with no form parameters.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * @Description:退出团队
 */
public class QuitTeamRequest extends SignedApiRequest {

    private String mNetworkId;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // An unset networkId leaves the key out, so the server receives an empty object.
        jsonObject.put("networkId", mNetworkId);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/quitDefaultNetwork");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;
    }
}
