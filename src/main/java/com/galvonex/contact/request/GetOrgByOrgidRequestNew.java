/*
 * Looks up organization info by org id, sending eid, orgId and type, and maps each reply element
 * into an OrgInfo. Unlike the name search, isLeaf is taken from the server. The fields must be set
 * through setters before sending, and type starts at 0.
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
 * 根据组织ID查询组织信息
 */

public class GetOrgByOrgidRequestNew extends PureJSONRequest<List<OrgInfo>> {
    private String orgId;
    /**
     * Set to 0 explicitly, and sent as 0 whenever setType is not called.
     */
    private int type = 0;
    private String eId;

    public GetOrgByOrgidRequestNew(Response.ResponseCallback<List<OrgInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/org/getorgbyorgid"), callback);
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
        json.put("eid", eId);
        // orgId and eid are dropped from the body while null.
        json.put("orgId", orgId);
        json.put("type", type);
        return json.toString();
    }

    @Override
    protected List<OrgInfo> parse(String response) throws ParseException {
        // Created before parsing so that an empty reply returns an empty list rather than null.
        List<OrgInfo> orgInfos = new LinkedList<>();
        try {
            JSONArray data = new JSONArray(response);
            // An empty array returns the empty list immediately.
            if (data.length() <= 0) {
                return orgInfos;
            }
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws on any non-object element, which fails the whole parse.
                JSONObject object = data.getJSONObject(i);
                OrgInfo orgInfo = new OrgInfo();
                // A missing parentId is read as an empty string.
                orgInfo.parentId = object.optString("parentId");
                if (StringUtils2.isEmpty(orgInfo.parentId)) {
                    orgInfo.parentId = "";
                }
                orgInfo.id = object.optString("id");
                orgInfo.name = object.optString("orgName");
                orgInfo.weight = object.optString("weights");
                // isLeaf is false when missing or not boolean-like; for example, {"isLeaf":"true"}
                // gives true and {} gives false.
                orgInfo.isLeaf = object.optBoolean("isLeaf");
                // A missing personCount gives an empty string.
                String str = object.optString("personCount");
                if (str != null)
                    orgInfo.personCount = str;
                // Defaults to "0" when the reply has no businessUnit.
                orgInfo.businessUnit = object.optString("businessUnit", "0");
                orgInfos.add(orgInfo);
            }

        } catch (Exception e) {
            // Malformed JSON or a bad element becomes ParseException, and no partial list is
            // returned.
            throw new ParseException(e);
        }
        return orgInfos;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
