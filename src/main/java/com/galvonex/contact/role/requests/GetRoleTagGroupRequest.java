/*
 * Fetches role tag groups for an eid and a set of app ids. The setters fill the fields,
 * getPureJSON writes them into the body, and getHeaders adds an app key and an EnvConfig
 * signature. parse maps the reply array to RoleTagItem objects.
 */
package com.galvonex.contact.role.requests;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.RoleTagItem;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoleTagGroupRequest extends PureJSONRequest<List<RoleTagItem>> {

    private String eid;

    private String appIds;

    public GetRoleTagGroupRequest(Response.ResponseCallback<List<RoleTagItem>> callback) {
        super(UrlUtils.getFullUrl("openaccess/roletag/getRoleTagGroup"), callback);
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
        // When no app ids were set, whether null or empty, the body sends "SYS" instead, so appIds
        // is never sent empty.
        json.put("appIds", TextUtils.isEmpty(appIds) ? "SYS" : appIds);
        return json.toString();
    }

    @Override
    protected List<RoleTagItem> parse(String netContent) throws ParseException {
        try {
            JSONArray array = new JSONArray(netContent);
            List<RoleTagItem> roleList = null;
            if (array.length() > 0) {
                roleList = new ArrayList<>();
                for (int position = 0; position < array.length(); position++) {
                    JSONObject jsonObject = array.optJSONObject(position);
                    RoleTagItem roleTagItem = new RoleTagItem(jsonObject);
                    roleList.add(roleTagItem);
                }
            }

            return roleList;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
