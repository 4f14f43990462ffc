/*
 * Builds the add-members call: callers set the group and add ids, and getJsonBody turns them into
 * the JSON body posted to addGroupUser.action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds people to a group chat; the reply is the group as it now stands (GroupDetailResponse).
 */
public class AddGroupUserRequest extends NetRequest {

    private String groupId;
    /**
     * Starts empty; ids keep call order and duplicates stay.
     */
    private List<String> userIds = new ArrayList<>();

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/addGroupUser.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void addUserId(String id) {
        userIds.add(id);
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so an unset groupId is left out of the body.
        json.put("groupId", groupId);
        json.put("userIds", new JSONArray(userIds));
        return json;
    }
}
