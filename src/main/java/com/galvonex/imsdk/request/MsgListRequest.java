/*
 * Fetches a page of chat messages by posting JSON built from the fields set through setParams,
 * setCount and setMsgId, and returns the raw response text. The target is a group or, when no
 * group id is set, a user.
 */
package com.galvonex.imsdk.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息列表更新请求
 */
public class MsgListRequest extends PureJSONRequest<String> implements Serializable {
    public final static String PARAM_PUBLIC_ID = "param_public_id";
    public final static String PARAM_ID = "param_id";
    public final static String PARAM_MSG_ID = "param_msg_id";
    public final static String PARAM_COUNT = "param_count";
    public final static String PARAM_DIRECTION = "param_direction";

    private String groupId;
    private String msgId;
    private int count = 20;
    private String type;
    private String userId;

    public MsgListRequest(String host, Response.ResponseCallback<String> callback) {
        // The path is appended with no separator, so host must end with a slash.
        super(host + "xuntong/ecLite/convers/msgList.action", callback);
        setTimeMaster(Request.TimeMaster.MEDIUM);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A group id wins over a user id; if both are empty, neither key is written.
        if (!TextUtils.isEmpty(groupId)) {
            object.put("groupId", groupId);
        } else if (!TextUtils.isEmpty(userId)) {
            object.put("userId", userId);
        }
        // A null msgId or type leaves that key out, since org.json removes keys put with null;
        // count is always sent, as 20 if it was never set.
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

    /**
     * 设置请求所需的参数
     *
     * @param groupId  群组ID
     * @param msgId    开始拉取消息的ID
     */
    public void setParams(String groupId, String userId, String msgId, String type) {
        // Overwrites all four fields, nulls included, and leaves count unchanged.
        this.groupId = groupId;
        this.userId = userId;
        this.msgId = msgId;
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Lets a caller move to another starting message while keeping the rest of the request as it
     * was.
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
