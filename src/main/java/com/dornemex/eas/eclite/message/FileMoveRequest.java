package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Moves group files (ids: a JSON array of {fileId, messageId}) into the folder toFileId.
 */
public class FileMoveRequest extends NetRequest {

    public String groupId;
    public String ids;
    public String toFileId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(6, "docrest/v1/group/file/move");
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
        json.put("groupId", groupId);
        json.put("ids", ids);
        json.put("toFileId", toFileId);
        return json;
    }
}
