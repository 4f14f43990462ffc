/*
 * Request that deletes group files. groupId and the ids string are posted as parameters, and the
 * raw JSON reply is returned without further parsing.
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
 * 群文件删除
 */
public class GFDeleteFileRequest extends Request<JSONObject> {

    public String groupId;
    /**
     * Sent as given under the ids key; the caller decides how several ids are joined into this one
     * string.
     */
    public String ids;

    public GFDeleteFileRequest() {
        super(1, UrlUtils.buildUrl("docrest/v1/group/file/del"), null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("ids", ids);
        return params;
    }

    @Override
    protected JSONObject parse(String response) throws ParseException {
        try {
            JSONObject jResponse = new JSONObject(response);
            return jResponse;
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and parse then returns null instead of
            // throwing ParseException.
            e.printStackTrace();
        }
        return null;
    }

    public void setParams(String groupId, String ids) {
        this.groupId = groupId;
        this.ids = ids;
    }
}
