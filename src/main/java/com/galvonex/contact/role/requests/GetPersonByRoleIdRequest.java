/*
 * Asks the server for the people who hold one role tag. The setters fill the fields, and
 * getPureJSON writes them into the JSON body when the request is built. getHeaders adds an app key
 * and an EnvConfig signature to the base headers. parse turns the JSON array reply into
 * RolePersonInfo objects for the callback. All three setters should run before sending, since the
 * body is read from the fields only at build time.
 */
package com.galvonex.contact.role.requests;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.RolePersonInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonByRoleIdRequest extends PureJSONRequest<List<RolePersonInfo>> {

    private String eid;

    private String appId;

    private String roleId;

    public GetPersonByRoleIdRequest(Response.ResponseCallback<List<RolePersonInfo>> callback) {
        super(UrlUtils.getFullUrl("openaccess/roletag/getPersonByRoleId"), callback);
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
        json.put("roleId", roleId);

        return json.toString();
    }

    @Override
    protected List<RolePersonInfo> parse(String netContent) throws ParseException {
        try {
            List<RolePersonInfo> roleList = null;
            JSONArray array = new JSONArray(netContent);
            if (array.length() > 0) {
                roleList = new ArrayList<>();
                for (int position = 0; position < array.length(); position++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed straight to the RolePersonInfo constructor.
                    JSONObject jsonObject = array.optJSONObject(position);
                    RolePersonInfo rolePersonInfo = new RolePersonInfo(jsonObject);
                    roleList.add(rolePersonInfo);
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

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
