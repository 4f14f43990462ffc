/*
 * Reads a message receipt from JSON: the group id, the server and client message ids, the send
 * time and how many users have not read the message.
 */
package com.galvonex.imsdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiptInfo {

    public String groupId;
    public String msgId;
    public String sendTime;
    public String clientMsgId;
    public int unreadUserCount;

    public void parse(String json) {
        try {
            // Invalid JSON leaves every field as it was; missing keys give an empty string or 0.
            JSONObject object = new JSONObject(json);
            groupId = object.optString("groupId");
            msgId = object.optString("msgId");
            sendTime = object.optString("sendTime");
            clientMsgId = object.optString("clientMsgId");
            unreadUserCount = object.optInt("unreadUserCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
