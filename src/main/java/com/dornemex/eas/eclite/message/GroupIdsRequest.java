/*
 * Posts lastUpdateTime as a JSON body to one of two group-id paths, chosen by the extGroup flag.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

public class GroupIdsRequest extends NetRequest {
    private boolean extGroup;
    public String lastUpdateTime;

    public GroupIdsRequest() {
        this.extGroup = false;
    }

    public GroupIdsRequest(boolean isExtGroup) {
        this.extGroup = false;
        this.extGroup = isExtGroup;
        // Calling initRequest after the flag is assigned makes it pick the external path when
        // isExtGroup is true.
        initRequest();
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, this.extGroup ? "ecLite/convers/getExitExtGroups.action" : "ecLite/convers/getExitGroups.action");
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        // With org.json, putting a null lastUpdateTime removes the key, so a null value sends an
        // empty object.
        jo.put("lastUpdateTime", this.lastUpdateTime);
        return jo;
    }
}
