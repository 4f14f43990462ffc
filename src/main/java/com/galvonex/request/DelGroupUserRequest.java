/*
 * Removes members from a group. setParam sets the group and the user ids, and the ids go out as a
 * JSON array under the key userId. The reply is not read beyond producing an empty result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelGroupUserRequest extends PureJSONRequest<DelGroupUserRequest.DelGroupUserResult> {

    private String groupId;
    /**
     * Public and starting as an empty list, so ids can be added directly instead of through
     * setParam. setParam replaces the list rather than merging into it.
     */
    public List<String> userIds;

    public DelGroupUserRequest(Response.ResponseCallback<DelGroupUserResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/delGroupUser.action"), callback);
        userIds = new LinkedList<>();
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        JSONArray array = new JSONArray(userIds);
        object.put("userId", array);

        return object.toString();
    }

    @Override
    protected DelGroupUserResult parse(String netWorkResultRootS) throws ParseException {
        return new DelGroupUserResult();
    }

    public void setParam(String groupId, List<String> userIds) {
        this.groupId = groupId;
        this.userIds = userIds;
    }

    public class DelGroupUserResult {
    }
}
