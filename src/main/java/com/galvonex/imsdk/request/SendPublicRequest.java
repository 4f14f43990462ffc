/*
 * Builds the JSON body for one message to a public account from the ids and the YunMessage given
 * to setParams, which must run before the body is built, and passes the reply's data string back
 * unparsed.
 */
package com.galvonex.imsdk.request;

import android.text.TextUtils;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Sends one message to a public account; the reply's data is the receipt.
 */
public class SendPublicRequest extends PureJSONRequest<String> {
    private String groupId;
    private String publicId;
    private YunMessage msg;

    public SendPublicRequest(String host, Response.ResponseCallback<String> callback) {
        // The host must end with "/".
        super(host + "xuntong/ecLite/convers/public/send.action", callback);
    }

    public void setParams(String groupId, String publicId, YunMessage msg) {
        this.groupId = groupId;
        this.publicId = publicId;
        this.msg = msg;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Each of groupId and publicId is put only when non-empty, so either can be left out of
        // the body.
        if (!TextUtils.isEmpty(groupId)) {
            object.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(publicId)) {
            object.put("publicId", publicId);
        }
        // msg must be set by setParams first. A message with no msgId gets a new UUID on every
        // call to this method, so building the body twice sends two different client ids.
        object.put("msgLen", msg.msgLen);
        object.put("msgType", msg.msgType);
        // param is put even when null, and org.json treats a null value as removing the key;
        // content below behaves the same way.
        object.put("param", msg.param);
        // A message without an id gets a fresh client id.
        object.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
        object.put("useMS", true);
        object.put("content", msg.content);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
