/*
 * Sends a JSON body with one groupId and one msgId to the notrace delete path, setting mode and
 * path in initRequest rather than in a constructor.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

public class DeleteMsgRequest extends NetRequest {
    public String groupId = "";
    public String msgId = "";

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/notrace/delMsg");
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObj = new JSONObject();
        // putOpt skips null values, so a field set to null is left out, while the default empty
        // strings are still sent.
        jsonObj.putOpt("groupId", this.groupId);
        jsonObj.putOpt("msgId", this.msgId);
        return jsonObj;
    }
}
