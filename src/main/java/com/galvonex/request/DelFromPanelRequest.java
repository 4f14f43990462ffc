/*
 * Removes group apps from a group's panel. The request sends the four values given to setParam
 * with the current user's open eid and an account sub-type. setParam values are sent exactly as
 * given, so it must be called before sending for a meaningful body. The reply is not read.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DelFromPanelRequest extends PureJSONRequest<DelFromPanelRequest.DelFromPanelResult> {

    private String groupId;
    private String groupType;
    private String groupRange;
    private String groupAppFIDs;

    public DelFromPanelRequest(Response.ResponseCallback<DelFromPanelResult> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/delFromPanel"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("eid", Me.get().open_eid);
        // Personal space always sends SPACE, even when the user has a subType. Otherwise the
        // user's own subType is kept, and only an empty one falls back to COMPANY. For example, a
        // company account with an empty subType sends COMPANY.
        String subType = Me.get().subType;
        if (UserPrefs.isPersonalSpace()) {
            subType = "SPACE";
        } else if (TextUtils.isEmpty(subType)) {
            subType = "COMPANY";
        }
        params.put("subType", subType);
        params.put("groupId", groupId);
        params.put("groupType", groupType);
        params.put("groupRange", groupRange);
        params.put("groupAppFIDs", groupAppFIDs);
        return params.toString();
    }

    @Override
    protected DelFromPanelResult parse(String netWorkResultRootS) throws ParseException {
        return new DelFromPanelResult();
    }

    public void setParam(String groupId, String groupType, String groupRange, String groupAppFIDs) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupRange = groupRange;
        this.groupAppFIDs = groupAppFIDs;
    }

    public class DelFromPanelResult {

    }
}
