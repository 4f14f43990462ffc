/*
 * Fetches the role tags created at group level for one group and app in the current user's
 * enterprise. setGroupId and setAppId fill fields that getPureJSON sends together with the open
 * eid, so they must be set first. Headers add the appkey and signature. parse turns the reply
 * array into CompanyRoleTagInfo objects.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils2;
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

/**
 * 根据groupId获取以group维度创建的角色标签
 */

public class GetCompanyRoleTagRequest extends PureJSONRequest<List<CompanyRoleTagInfo>> {
    /**
     * groupId and appId stay null until their setters run. org.json then leaves those keys out of
     * the body.
     */
    private String groupId;
    private String appId;

    public GetCompanyRoleTagRequest(Response.ResponseCallback<List<CompanyRoleTagInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/roletag/getRoleByGroupIdForMobile"), callback);
    }

    public String getAppId() {
        return appId;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("eid", Me.get().open_eid);
        data.put("groupId", groupId);
        data.put("appId", appId);
        return data.toString();
    }

    @Override
    protected List<CompanyRoleTagInfo> parse(String originJson) throws ParseException {
        // An empty body or an empty array gives null, not an empty list. Non-object elements are
        // skipped, so an array with no objects gives an empty list instead: [{...}, 5] gives one
        // tag, and [5] gives []. Any other error, including a body that is not a JSON array, comes
        // back as ParseException.
        try {
            if (StringUtils2.isEmpty(originJson)) {
                return null;
            }
            JSONArray json = new JSONArray(originJson);
            if (json.length() > 0) {
                List<CompanyRoleTagInfo> list = new ArrayList<>();
                for (int i = 0; i < json.length(); ++i) {
                    JSONObject obj = json.optJSONObject(i);
                    if (obj != null) {
                        list.add(new CompanyRoleTagInfo(obj));
                    }
                }
                return list;
            }
            return null;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
