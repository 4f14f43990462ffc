/*
 * Request that creates a group folder. setParams, or the public fields, supply the group id and
 * the folder name, which are sent as the only two parameters. parse reads the new folder's id and
 * creation time into a CreateDirResult.
 */
package com.galvonex.chatfile.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.chatfile.data.response.CreateDirResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群文件创建
 */
public class GFCreateDirRequest extends Request<CreateDirResult> {

    public String groupId;
    public String name;

    public GFCreateDirRequest() {
        super(1, UrlUtils.buildUrl("docrest/v1/group/folder/create"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are put even when null; unlike the list requests, nothing is filtered.
        params.put("groupId", groupId);
        params.put("name", name);
        return params;
    }

    @Override
    protected CreateDirResult parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            CreateDirResult result = new CreateDirResult();
            // Missing keys do not fail parsing because optString is used; only a body that is not
            // a JSON object raises ParseException.
            String fileId = jResponse.optString("fileId");
            String createTime = jResponse.optString("createTime");
            result.setFileId(fileId);
            result.setCreateTime(createTime);
            return result;
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public void setParams(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }
}
