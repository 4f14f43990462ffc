package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Reminds the people who have not read a message, by SMS ("smsNotify") or a call ("voiceNotify").
 */
public class UnreadNotifyRequest extends NetRequest {

    private String groupId;
    private String msgId;
    private String notifyType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/unreadNotify.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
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
        json.put("notifyType", notifyType);
        return json;
    }
}
