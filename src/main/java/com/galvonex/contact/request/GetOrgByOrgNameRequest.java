/*
 * Searches organizations by name through the get-org-by-org-name endpoint, sending eid, orgName
 * and type, which are set through setters. Each element of the reply array is mapped field by
 * field into an OrgInfo. Every result is marked as a leaf, unlike GetOrgByOrgidRequestNew, which
 * reads isLeaf from the reply.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据组织名称搜索
 */

public class GetOrgByOrgNameRequest extends PureJSONRequest<List<OrgInfo>> {
    private String orgName;
    /**
     * As a primitive int it starts at 0 and is always sent, even if setType was never called.
     */
    private int type;
    private String eId;

    public GetOrgByOrgNameRequest(Response.ResponseCallback<List<OrgInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/org/getorgbyorgname"), callback);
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
        JSONObject json = new JSONObject();
        // eid and orgName are dropped from the body while null.
        json.put("eid", eId);
        json.put("orgName", orgName);
        json.put("type", type);
        return json.toString();
    }

    @Override
    protected List<OrgInfo> parse(String response) throws ParseException {
        // Created before parsing so that an empty reply returns an empty list, never null.
        List<OrgInfo> orgInfos = new LinkedList<>();
        try {
            JSONArray data = new JSONArray(response);
            // An empty array returns the empty list at once.
            if (data.length() <= 0) {
                return orgInfos;
            }
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws on a non-object element, so one bad entry fails the whole
                // parse.
                JSONObject object = data.getJSONObject(i);
                OrgInfo orgInfo = new OrgInfo();
                // optString gives an empty string for missing keys; for example, {"id":"7"} yields
                // parentId "", name "" and weight "".
                orgInfo.parentId = object.optString("parentId");
                if (StringUtils2.isEmpty(orgInfo.parentId)) {
                    orgInfo.parentId = "";
                }
                orgInfo.id = object.optString("id");
                orgInfo.name = object.optString("orgName");
                orgInfo.weight = object.optString("weights");
                // Search hits are always flagged as leaves, whatever the reply contains.
                orgInfo.isLeaf = true;
                // A missing personCount gives an empty string.
                String str = object.optString("personCount");
                if (str != null)
                    orgInfo.personCount = str;
                // Defaults to "0" when absent, so {} gives "0" and {"businessUnit":"1"} gives "1".
                orgInfo.businessUnit = object.optString("businessUnit", "0");
                orgInfos.add(orgInfo);
            }

        } catch (Exception e) {
            // Any element failure aborts the whole parse, including a non-object entry, and no
            // partial list is returned.
            throw new ParseException(e);
        }
        return orgInfos;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
