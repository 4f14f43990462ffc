/*
 * Request that renames a group folder. It posts the group id, the new name and the folder's file
 * id and returns the reply as a raw JSONObject.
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
 * 群文件-文件夹重命名
 */
public class GFRenameDirRequest extends Request<JSONObject> {

    public String groupId;
    public String newName;
    public String fileId;

    public GFRenameDirRequest() {
        super(1, UrlUtils.buildUrl("docrest/v1/group/folder/update_name"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("newName", newName);
        params.put("fileId", fileId);
        return params;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            return jResponse;
        } catch (JSONException e) {
            // Invalid JSON is only logged, and null is returned instead of a ParseException.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The argument order is groupId, newName, fileId; swapping the last two strings would send the
     * id as the new name.
     */
    public void setParams(String groupId, String newName, String fileId) {
        this.groupId = groupId;
        this.newName = newName;
        this.fileId = fileId;
    }
}
