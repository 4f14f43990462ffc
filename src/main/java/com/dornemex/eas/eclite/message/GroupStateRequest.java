/*
 * Sends a single groupId parameter to the update-state path; groupId starts as an empty string, so
 * it is sent empty unless setGroupId runs first.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class GroupStateRequest extends NetRequest {
    private String groupId = "";

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "ecLite/convers/updateState.action");
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("groupId", this.groupId).toArray();
    }
}
