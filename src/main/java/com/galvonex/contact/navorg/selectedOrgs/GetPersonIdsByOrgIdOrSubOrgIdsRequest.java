/*
 * Sends a JSON body with an org id and a sub-person flag to the getPersonIdsByOrgIdOrSubOrgIds
 * endpoint. It turns the JSON array reply into a map of OrgPersonIdsResult keyed by person id.
 * Callers create the request with a callback and then call setOrgId and setGetSubPerson before it
 * is sent, because getPureJSON reads those fields when the body is built. Headers add a fixed app
 * key and an environment signature to the base headers.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据机构id返回机构以及该机构下的子机构下的personId
 */
public class GetPersonIdsByOrgIdOrSubOrgIdsRequest extends PureJSONRequest<HashMap<String, OrgPersonIdsResult>> {

    private String orgId;
    private String getSubPerson;

    public GetPersonIdsByOrgIdOrSubOrgIdsRequest(Response.ResponseCallback<HashMap<String, OrgPersonIdsResult>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getPersonIdsByOrgIdOrSubOrgIds"), callback);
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
        // JSONObject.put with a null value removes the key, so an unset orgId or getSubPerson is
        // left out of the body rather than sent as null.
        json.put("orgId", orgId);
        json.put("getSubPerson", getSubPerson);
        return json.toString();
    }

    @Override
    protected HashMap<String, OrgPersonIdsResult> parse(String s) throws ParseException {
        try {
            JSONArray array = new JSONArray(s);
            // An empty reply array yields null rather than an empty map, so callbacks must handle
            // a null result.
            HashMap<String, OrgPersonIdsResult> map = null;
            if (array.length() > 0) {
                map = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, and those
                    // entries are skipped.
                    JSONObject jo = array.optJSONObject(i);
                    if (jo != null) {
                        OrgPersonIdsResult data = new OrgPersonIdsResult(jo);
                        // Keyed by personId, so a person listed twice keeps only the last entry.
                        map.put(jo.optString("personId"), data);
                    }
                }
            }

            return map;
        } catch (Exception e) {
            // Any failure, including a reply that is not a JSON array, is rethrown as
            // ParseException.
            throw new ParseException(e);
        }
    }

    public void setGetSubPerson(String getSubPerson) {
        this.getSubPerson = getSubPerson;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
