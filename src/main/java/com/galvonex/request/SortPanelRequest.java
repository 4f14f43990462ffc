/*
 * Sends a group's id, type and range plus a key to save the panel order, then wraps the reply in
 * an AppListResult. setParam fills the four fields. Both the body and the parse step read them, so
 * the group id given to setParam also ends up on the result.
 */
package com.galvonex.request;

import com.galvonex.domain.AppListResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the order of a group's app panel; the result is the new app config.
 */
public class SortPanelRequest extends PureJSONRequest<SortPanelRequest.SortPanelResult> {
    private String groupId;
    private String groupType;
    private String groupRange;
    private String key;

    public SortPanelRequest(Response.ResponseCallback<SortPanelResult> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/sortPanel"), callback);
    }

    public void setParam(String groupId, String groupType, String groupRange, String key) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupRange = groupRange;
        this.key = key;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("groupType", groupType);
        json.put("groupRange", groupRange);
        json.put("key", key);
        return json.toString();
    }

    @Override
    protected SortPanelResult parse(String data) throws ParseException {
        // The reply is not parsed in this method. Its text is handed to setAppList as it is, and
        // groupId is taken from the request because the reply is not read for it.
        SortPanelResult result = new SortPanelResult();
        result.appConfig = new AppListResult();
        result.appConfig.setAppList(data);
        result.appConfig.setGroupId(groupId);
        return result;
    }

    public static class SortPanelResult {
        public AppListResult appConfig;
    }
}
