/*
 * Looks up role tags by a roleIds string for the signed-in user's company. The body pairs the
 * current user's open_eid with the string given to setRoleIds. The headers add an app key and an
 * EnvConfig signature, and parse builds CompanyRoleTagInfo objects from the returned array.
 */
package com.galvonex.contact.role.requests;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoleByRoleIdsRequest extends PureJSONRequest<List<CompanyRoleTagInfo>> {

    private String roleIds;

    public GetRoleByRoleIdsRequest(Response.ResponseCallback<List<CompanyRoleTagInfo>> callback) {
        super(UrlUtils.getFullUrl("openaccess/roletag/getRoleByRoleIds"), callback);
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
        // The eid comes from the current Me profile at the moment the body is built, which is why
        // this request has no eid setter.
        json.put("eid", Me.get().open_eid);
        json.put("roleIds", roleIds);

        return json.toString();
    }

    @Override
    protected List<CompanyRoleTagInfo> parse(String netContent) throws ParseException {
        // Unlike the sibling role requests, a null or empty body returns null before any parsing.
        // Elements that are not JSON objects are skipped rather than passed on. An empty body and
        // "[]" both give null, and a body that is not an array throws and is wrapped as
        // ParseException.
        try {
            if (TextUtils.isEmpty(netContent)) {
                return null;
            }
            JSONArray array = new JSONArray(netContent);
            if (array.length() > 0) {
                List<CompanyRoleTagInfo> roleList = new ArrayList<>();
                for (int position = 0; position < array.length(); position++) {
                    JSONObject jsonObject = array.optJSONObject(position);
                    if (jsonObject != null) {
                        CompanyRoleTagInfo companyRoleTagInfo = new CompanyRoleTagInfo(jsonObject);
                        roleList.add(companyRoleTagInfo);
                    }
                }
                return roleList;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }
}
