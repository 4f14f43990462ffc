/*
 * Sends msgId and eid as a JSON body to mcloud/message/read. Both fields are read only when
 * getJsonBody runs, so they must be set beforehand, and one left null simply drops out of the
 * body.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Marks a message as read.
 */
public class MessageReadRequest extends NetRequest {

    public String msgId;
    public String eid;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/message/read");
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
        json.put("msgId", msgId);
        json.put("eid", eid);
        return json;
    }
}
