/*
 * Queries unread counts for messages in one group. The constructor captures the group id and the
 * message ids, and getPureJSON serialises them into {"groupId":...,"msgIds":[...]}. parse hands
 * the reply back as a JSONObject without interpreting it further.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgUnreadCountRequest extends PureJSONRequest<JSONObject> {

    private String groupId;
    private List<String> msgIds;

    public GroupMsgUnreadCountRequest(String groupId , List<String> msgIds ,Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/groupMsgUnreadCount.action"), callback);
        this.groupId = groupId;
        this.msgIds = msgIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId",groupId);
        JSONArray array = new JSONArray();
        // A null list still sends an empty msgIds array, so that key is present in every body. Ids
        // keep the list's order, so ["a","b"] is sent as ["a","b"].
        if (msgIds != null) {
            for (String msg : msgIds) {
                array.put(msg);
            }
        }
        jsonObject.put("msgIds",array);

        return jsonObject.toString();
    }

    @Override
    protected JSONObject parse(String json) throws ParseException {
        try {
            JSONObject obj = new JSONObject(json);
            return obj;
        } catch (JSONException e) {
            // Malformed text is printed and becomes a null result rather than a ParseException, so
            // callers receive null in that case.
            e.printStackTrace();
            return null;
        }

    }
}
