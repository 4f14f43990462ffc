package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Fetches the content of one traceless message of a group.
 */
public class FileMsgRequest extends NetRequest {

    public String groupId;
    public String msgId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/notrace/getMsg");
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
