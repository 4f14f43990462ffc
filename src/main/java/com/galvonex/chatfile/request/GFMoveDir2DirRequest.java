/*
 * Request that moves group folders into another folder. It posts the group id, the folder ids and
 * the target folder id and hands back the raw JSON reply.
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
 * 群文件-文件夹移动
 */
public class GFMoveDir2DirRequest extends Request<JSONObject> {

    public String groupId;
    public String ids;
    public String toFileId;

    public GFMoveDir2DirRequest() {
        super(1, UrlUtils.buildUrl("/docrest/v1/group/folder/move"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        // The fields keep generic names but are sent under folderIds and toFolderId, unlike the
        // ids and toFileId keys of the file-move request.
        params.put("folderIds", ids);
        params.put("toFolderId", toFileId);
        return params;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            return jResponse;
        } catch (JSONException e) {
            // Non-JSON replies are logged and turned into null.
            e.printStackTrace();
        }
        return null;
    }

    public void setParams(String groupId, String ids, String toFileId) {
        this.groupId = groupId;
        this.ids = ids;
        this.toFileId = toFileId;
    }
}
