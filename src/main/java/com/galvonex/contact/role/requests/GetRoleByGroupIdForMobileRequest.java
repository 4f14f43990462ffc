/*
 * Fetches the roles that belong to one group. The eid, appId and groupId set through the setters
 * are written into the JSON body when it is built. The headers gain an app key and an EnvConfig
 * signature, and parse maps the returned JSON array to RoleInfo objects for the callback.
 */
package com.galvonex.contact.role.requests;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoleByGroupIdForMobileRequest extends PureJSONRequest<List<RoleInfo>> {

    private String eid;

    private String appId;

    private String groupId;

    public GetRoleByGroupIdForMobileRequest(Response.ResponseCallback<List<RoleInfo>> callback) {
        super(UrlUtils.getFullUrl("openaccess/roletag/getRoleByGroupIdForMobile"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("appId", appId);
        json.put("groupId", groupId);

        return json.toString();
    }

    @Override
    protected List<RoleInfo> parse(String netContent) throws ParseException {
        try {
            JSONArray array = new JSONArray(netContent);
            List<RoleInfo> roleList = null;
            if (array.length() > 0) {
                roleList = new ArrayList<>();
                for (int position = 0; position < array.length(); position++) {
                    // Non-object elements come back from optJSONObject as null and are still
                    // passed to RoleInfo.
                    JSONObject jsonObject = array.optJSONObject(position);
                    RoleInfo roleInfo = new RoleInfo(jsonObject);
                    roleList.add(roleInfo);
                }
            }

            return roleList;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
