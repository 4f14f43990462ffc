package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * One page of the files a person sent in a group.
 */
public class MyFileListRequest extends NetRequest {

    public String userId;
    public String groupId;
    public int offset;
    public int limit;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(6, "docrest/v1/group/file/list/user");
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("groupId", groupId);
        json.put("offset", offset);
        json.put("limit", limit);
        return json;
    }
}
