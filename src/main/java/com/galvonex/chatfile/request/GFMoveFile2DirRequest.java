/*
 * Request that moves group files into a folder. The group id, file ids and target folder id are
 * posted unchanged, and the reply is returned as a raw JSONObject.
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
 * 群文件-文件移动
 */
public class GFMoveFile2DirRequest extends Request<JSONObject> {

    public String groupId;
    public String ids;
    public String toFileId;

    public GFMoveFile2DirRequest() {
        super(1, UrlUtils.buildUrl("docrest/v1/group/file/move"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // All three values are put even when null; no parameter is filtered.
        params.put("groupId", groupId);
        params.put("ids", ids);
        params.put("toFileId", toFileId);
        return params;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            return jResponse;
        } catch (JSONException e) {
            // A reply that is not valid JSON is logged and parse returns null, so success checks
            // must handle null.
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
