/*
 * Sends a single groupId parameter to the v2 group-info path; groupId has no default, so it is
 * null until setGroupId is called.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class GroupInfoRequest extends NetRequest {
    private String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "ecLite/convers/v2/groupInfo.action");
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("groupId", this.groupId).toArray();
    }
}
