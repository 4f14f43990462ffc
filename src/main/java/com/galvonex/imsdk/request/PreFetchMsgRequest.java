/*
 * Prefetches messages from the pre-fetch list endpoint by posting JSON built from the fields set
 * by setParams, setMsgId and setType, and returns the response body as a raw string.
 */
package com.galvonex.imsdk.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表预取请求
 */
public class PreFetchMsgRequest extends PureJSONRequest<String> implements Serializable {


    private String groupId;
    private String msgId;
    private int count = 20;
    private String type;

    public PreFetchMsgRequest(String host, Response.ResponseCallback<String> callback) {
        // host must end with a slash because the path is appended directly; no time master is set
        // here.
        super(host + "xuntong/ecLite/convers/preMsgList.action", callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(groupId)) {
            object.put("groupId", groupId);
        }
        // Unlike groupId, msgId and type are always sent: a null msgId becomes an empty string and
        // an empty type becomes new.
        object.put("msgId", msgId == null ? "" : msgId);
        object.put("type", TextUtils.isEmpty(type) ?
                "new" : type);
        object.put("count", count);
        object.put("useMS", true);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }

    /**
     * 设置请求所需的参数
     *
     * @param groupId  群组ID
     * @param msgId    开始拉取消息的ID
     * @param msgCount 请求的消息数量
     */
    public void setParams(String groupId, String msgId, int msgCount) {
        this.groupId = groupId;
        this.msgId = msgId;
        // msgCount replaces the default of 20 as given, with no range check.
        this.count = msgCount;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * 为空时默认 new
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

}
