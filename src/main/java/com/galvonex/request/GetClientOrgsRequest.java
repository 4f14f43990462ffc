/*
 * Loads one organization node from a URL the caller supplies. The result holds the node's own
 * details, its child organizations, its people split into leaders and members, unassigned people
 * and the chain of parent organizations. setOrgId and setType fill fields that getPureJSON sends
 * with the current user's open eid and open token, so they must be called before the body is
 * built. parse wraps the reply in a JSONObject and hands it to parseOrgPersons. Any exception on
 * the way is rethrown as ParseException.
 */
package com.galvonex.request;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClientOrgsRequest extends PureJSONRequest<OrgPeronsResponse> {

    private String orgId;
    /**
     * Defaults to 0 when setType is never called.
     */
    private int type;

    public GetClientOrgsRequest(String url, Response.ResponseCallback<OrgPeronsResponse> callback) {
        super(url, callback);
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
        data.put("token", EmpAccountManager.getInstance().getOpenToken());
        data.put("orgId", orgId);
        // begin and count are fixed at 0 here, and no setter changes them.
        data.put("begin", 0);
        data.put("count", 0);
        // The value -1 is sent as the string "-1", while every other type goes out as a JSON
        // number. For example, setType(2) gives "type":2, but setType(-1) gives "type":"-1".
        if (type != -1) {
            data.put("type", type);
        } else {
            data.put("type", String.valueOf(type));
        }
        return data.toString();
    }

    @Override
    protected OrgPeronsResponse parse(String originJson) throws ParseException {
        try {
            JSONObject json = new JSONObject(originJson);
            OrgPeronsResponse response = this.parseOrgPersons(json);
            return response;
        } catch (Exception e) {
            throw new ParseException(e);
        }

    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setType(int type) {
        this.type = type;
    }

    private OrgPeronsResponse parseOrgPersons(JSONObject data) {
        OrgPeronsResponse response = new OrgPeronsResponse();
        if (data == null || "null".equals(data.toString())) { // 返回数据可能为空
            return null;
        }
        response.id = data.optString("id");
        response.name = data.optString("name");

        response.parentId = data.optString("parentId");
        // A parentId read as the text "null" becomes a real null, so callers can test for "no
        // parent" with a null check.
        if ("null".equals(response.parentId)) {
            response.parentId = null;
        }

        response.cursor = data.optString("personCursor");

        response.setOrgAttribute = data.optBoolean("setOrgAttribute");
        response.appUriForOrgan = data.optString("appUri");

        response.appNameForOrgan = data.optString("appName");

        response.personCountAll = data.optString("personCount");
        // A missing unallotPersonCount becomes 0. personCount and unallotPersonCountVirtual are
        // kept as strings.
        response.unallotPersonCount = data.optInt("unallotPersonCount");
        response.unallotPersonCountVirtual = data.optString("unallotPersonCountVirtual");
        JSONArray orgs = data.optJSONArray("children");
        if (orgs != null) {
            JSONObject o;
            OrgInfo org;
            for (int i = 0; i < orgs.length(); i++) {
                o = orgs.optJSONObject(i);
                // Child entries that are not objects are skipped. Only id, name, personCount and
                // parentId are taken for each child.
                if (o != null) {
                    org = new OrgInfo();
                    org.id = o.optString("id");
                    org.name = o.optString("name");
                    org.personCount = o.optString("personCount");
                    org.parentId = o.optString("parentId");
                    response.children.add(org);
                }
            }
        }

        JSONArray presons = data.optJSONArray("person");
        if (presons != null) {
            for (int i = 0; i < presons.length(); i++) {
                JSONObject p = presons.optJSONObject(i);
                OrgInfo info = null;
                if (p != null) {
                    info = new OrgInfo(p);
                    // People are split by OrgInfo.isLeader: leaders go to adminPersons, everyone
                    // else to memberPersons.
                    if (info.isLeader()) {
                        response.adminPersons.add(info);
                    } else {
                        response.memberPersons.add(info);
                    }
                }
            }
        }
        // allPersons lists admins first and then members, whatever order the reply used. For
        // example, persons m1, a1, m2, with a1 a leader, give a1, m1, m2. These additions must
        // follow the split loop above, or allPersons would miss people.
        response.allPersons.addAll(response.adminPersons);
        response.allPersons.addAll(response.memberPersons);

        JSONArray unallotPersons = data.optJSONArray("unallotPersons");
        if (unallotPersons != null) {
            for (int i = 0; i < unallotPersons.length(); i++) {
                JSONObject p = unallotPersons.optJSONObject(i);
                if (p != null) {
                    OrgInfo info = new OrgInfo(p);
                    response.unallotPersons.add(info);
                }
            }
        }

        JSONArray parentOrgList = data.optJSONArray("parentOrgList");
        // Each parent entry keeps only its name and id. Non-object entries are skipped, and the
        // list keeps the reply's order.
        if (parentOrgList != null && parentOrgList.length() > 0) {
            for (int i = 0, len = parentOrgList.length(); i < len; i++) {
                JSONObject parentOrg = parentOrgList.optJSONObject(i);
                if (parentOrg != null) {
                    OrgInfo orgInfo = new OrgInfo();
                    orgInfo.name = parentOrg.optString("name");
                    orgInfo.id = parentOrg.optString("id");
                    response.parentOrgList.add(orgInfo);
                }
            }
        }
        return response;
    }
}
