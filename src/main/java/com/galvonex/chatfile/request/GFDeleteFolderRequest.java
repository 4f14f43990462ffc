/*
 * Request that deletes a group folder. It sends the group id and the folder id and returns the
 * reply as a raw JSONObject.
 */
package com.galvonex.chatfile.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群文件夹删除
 */
public class GFDeleteFolderRequest extends Request<JSONObject> {

    public String groupId;
    public String folderId;

    public GFDeleteFolderRequest() {
        super(1, UrlUtils.buildUrl("docrest/v1/group/folder/del"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        // The folder id travels under the key fileId, not folderId.
        params.put("fileId", folderId);
        return params;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            return jResponse;
        } catch (JSONException e) {
            // Malformed JSON is logged and yields null rather than a ParseException, so callers
            // must check the result for null.
            e.printStackTrace();
        }
        return null;
    }

    public void setParams(String groupId, String folderId) {
        this.groupId = groupId;
        this.folderId = folderId;
    }
}
