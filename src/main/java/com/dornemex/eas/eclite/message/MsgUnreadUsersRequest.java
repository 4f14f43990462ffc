package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Who has and has not read one of my messages in a group.
 */
public class MsgUnreadUsersRequest extends NetRequest {

    private String groupId;
    private String msgId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/msgReadUsers.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("msgId", msgId);
        return json;
    }
}
