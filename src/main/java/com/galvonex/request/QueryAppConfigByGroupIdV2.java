/*
 * Fetches the app configuration for one group. setParam stores the group id, type and range, and
 * getPureJSON combines them with the current user's open eid and a sub type into the JSON body.
 * parse then wraps the server's JSON object in an AppListResult tagged with the same group id.
 * setParam has to run before the request is sent, because both body building and parsing read its
 * fields.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.AppListResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAppConfigByGroupIdV2 extends PureJSONRequest<QueryAppConfigByGroupIdV2.AppConfigResult>{

    private String groupId;

    private String groupType;

    private String groupRange;

    public QueryAppConfigByGroupIdV2(Response.ResponseCallback<AppConfigResult> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/queryListByGidV2"), responseCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", Me.get().open_eid);
        String subType = Me.get().subType;
        // Personal space overrides the user's own sub type; outside it, an empty or null sub type
        // falls back to COMPANY, e.g. subType "" sends "COMPANY".
        if (UserPrefs.isPersonalSpace()) {
            subType = "SPACE";
        } else if (TextUtils.isEmpty(subType)) {
            subType = "COMPANY";
        }
        json.put("subType", subType);
        // With org.json a null value removes the key, so a group field that setParam never filled
        // is left out of the body rather than sent as null.
        json.put("groupId", groupId);
        json.put("groupType", groupType);
        json.put("groupRange", groupRange);
        return json.toString();

    }

    @Override
    protected AppConfigResult parse(String result) throws ParseException {
        AppConfigResult appConfigResult = new AppConfigResult();
        try {
            // Building a JSONObject first rejects any reply that is not a JSON object; the app
            // list is then kept as the object's re-serialized text, not as parsed items.
            JSONObject obj = new JSONObject(result);
            appConfigResult.appConfig = new AppListResult();
            appConfigResult.appConfig.setAppList(obj.toString());
            appConfigResult.appConfig.setGroupId(groupId);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return appConfigResult;
    }

    public void setParam(String groupId, String groupType, String groupRange){
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupRange = groupRange;
    }

    /**
     * A non-static inner class, so each result holds a reference to the request that produced it.
     */
    public class AppConfigResult {
        public AppListResult appConfig;
    }
}
