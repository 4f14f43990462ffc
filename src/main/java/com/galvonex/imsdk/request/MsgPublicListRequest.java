/*
 * Builds the JSON body for fetching one page of a public account's group messages and passes the
 * reply's data string back unparsed. setParams fills the four identifiers before the body is
 * built, and setCount may change the page size from its default of 20.
 */
package com.galvonex.imsdk.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of a public account's group, from msgId in the direction type ("new", "old"...).
 */
public class MsgPublicListRequest extends PureJSONRequest<String> {
    private String groupId;
    private String publicId;
    private String msgId;
    private String type;
    private int count = 20;

    public MsgPublicListRequest(String host, Response.ResponseCallback<String> callback) {
        // The host must end with "/".
        super(host + "xuntong/ecLite/convers/public/msgList.action", callback);
    }

    public void setParams(String groupId, String publicId, String msgId, String type) {
        this.groupId = groupId;
        this.publicId = publicId;
        this.msgId = msgId;
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // An empty or null groupId leaves the key out, so the request can name the account by
        // publicId alone.
        if (!TextUtils.isEmpty(groupId)) {
            object.put("groupId", groupId);
        }
        // These keys are put even when null, and org.json then removes them instead of writing
        // null.
        object.put("publicId", publicId);
        object.put("msgId", msgId);
        object.put("type", type);
        object.put("count", count);
        object.put("useMS", true);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
