/*
 * Fetches the replies under a root message in a group. The constructor fixes the three ids,
 * getPureJSON writes them into the request JSON, and parse returns the reply text unchanged for
 * the caller to decode.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replies to a message after lastMsgId; the result is the message list's JSON text.
 */
public class MsgReplyListRequest extends PureJSONRequest<String> {
    private String groupId;
    private String rootMsgId;
    private String lastMsgId;

    public MsgReplyListRequest(String groupId, String rootMsgId, String lastMsgId, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/replyMsgList.action"), callback);
        this.groupId = groupId;
        this.rootMsgId = rootMsgId;
        this.lastMsgId = lastMsgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("rootMsgId", rootMsgId);
        // A null lastMsgId is left out of the body, because org.json drops keys whose value is
        // null.
        json.put("lastMsgId", lastMsgId);
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        // The text is not checked here, so whatever shape the server sends reaches the callback.
        return data;
    }
}
