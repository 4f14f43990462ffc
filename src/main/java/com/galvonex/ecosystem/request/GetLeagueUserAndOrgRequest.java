/*
 * Requests the users and sub-organisations under one organisation and maps the whole reply onto
 * EcoOrgWrapper with Gson. setEnterpriseId and setOrgId must be called before the body is built,
 * as getPureJSON reads both fields when it runs.
 */
package com.galvonex.ecosystem.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLeagueUserAndOrgRequest extends PureJSONRequest<EcoOrgWrapper> {
    private String orgId;
    private String enterpriseId;

    public GetLeagueUserAndOrgRequest(Response.ResponseCallback<EcoOrgWrapper> callback) {
        super(UrlUtils.getApiUrl("api/league/organization/pc/getUserAndOrgInfoByOrgId"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The enterprise id goes out under the key "organizaId". putOpt drops either key when its
        // value is null, so an unset id is absent from the body rather than sent as null.
        object.putOpt("organizaId", enterpriseId);
        object.putOpt("orgId", orgId);
        return object.toString();
    }

    @Override
    protected EcoOrgWrapper parse(String json) throws ParseException {
        try {
            return new Gson().fromJson(json, EcoOrgWrapper.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
