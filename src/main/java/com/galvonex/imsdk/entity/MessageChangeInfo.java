/*
 * Parses one message-change notification from JSON. It keeps the raw object, copies the common ids
 * and times, then uses dataKey to decide how to read "data": either as an array whose first entry
 * becomes a QuickExpr, or as an int reply count.
 */
package com.galvonex.imsdk.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageChangeInfo {

    public String groupId;
    public String msgId;
    public String senderId;
    public String dataKey;
    public QuickExpr quickExpr;
    public int replyCount;
    public long msgChgTime;
    public long msgSendTime;

    public JSONObject json;

    public MessageChangeInfo() {
    }

    /**
     * optString and optLong give "" and 0 for absent keys instead of throwing; the sender id is
     * read from the key msgSenderId.
     */
    public MessageChangeInfo(JSONObject jsonObject) {
        json = jsonObject;
        groupId = json.optString("groupId");
        msgId = json.optString("msgId");
        senderId = json.optString("msgSenderId");
        dataKey = json.optString("dataKey");
        msgChgTime = json.optLong("msgChgTime");
        msgSendTime = json.optLong("msgSendTime");

        if ("quickExpr".equals(dataKey)) {
            JSONArray dataArray = json.optJSONArray("data");
            // Only element 0 is read, and when data is missing or empty, quickExpr stays null.
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject dataJson = dataArray.optJSONObject(0);
                if (dataJson != null) {
                    quickExpr = new QuickExpr();
                    quickExpr.action = dataJson.optString("action");
                    quickExpr.expr = dataJson.optString("quickExpr");
                    quickExpr.personId = dataJson.optString("personId");
                }
            }
        } else if ("replyCount".equals(dataKey)) {
            replyCount = json.optInt("data");
        }
    }

    @Override
    public String toString() {
        return json == null ? "msgJObj is null" : json.toString();
    }

    public static class QuickExpr {
        public String action;
        public String expr;
        public String personId;
    }
}
