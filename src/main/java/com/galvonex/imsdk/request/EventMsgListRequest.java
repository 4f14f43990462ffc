/*
 * Posts a JSON body with a group id, a message id and a fixed count of 50 to the event message
 * list endpoint, and hands the response body back unparsed as a string.
 */
package com.galvonex.imsdk.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMsgListRequest extends PureJSONRequest<String> {
    private String groupId, msgId;

    public EventMsgListRequest(String groupId, String msgId,
                               Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/eventMsgList.action"),
              callback);
        this.groupId = groupId;
        this.msgId = msgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // org.json drops a key whose value is null, so a null groupId or msgId is left out of the
        // body.
        object.put("groupId", groupId);
        object.put("msgId", msgId);
        object.put("count", 50);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
