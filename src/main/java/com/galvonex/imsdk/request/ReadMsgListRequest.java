/*
 * Builds a read-receipt body naming a group and a range of message ids, and passes the reply's
 * data string back unparsed. setParam must be called first, as the body is built from its three
 * values.
 */
package com.galvonex.imsdk.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the messages of a group from msgId to lastMsgId as read. The reply carries no data.
 */
public class ReadMsgListRequest extends PureJSONRequest<String> {
    private String groupId;
    private String msgId;
    private String lastMsgId;

    public ReadMsgListRequest(String host, Response.ResponseCallback<String> callback) {
        // The host must end with "/".
        super(host + "xuntong/ecLite/convers/readMsgList.action", callback);
    }

    public void setParam(String groupId, String msgId, String lastMsgId) {
        this.groupId = groupId;
        this.msgId = msgId;
        this.lastMsgId = lastMsgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // This body has no useMS flag and no optional keys; a null value still makes org.json drop
        // that key.
        object.put("groupId", groupId);
        object.put("msgId", msgId);
        object.put("lastMsgId", lastMsgId);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
