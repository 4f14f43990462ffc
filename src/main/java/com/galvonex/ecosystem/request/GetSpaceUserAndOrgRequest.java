/*
 * Requests the users and sub-organisations of one organisation from a space-side endpoint and maps
 * the reply onto EcoOrgWrapper with Gson. The three setters fill the body fields and must run
 * before the body is built. The no-argument constructor hands the superclass a null callback.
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

public class GetSpaceUserAndOrgRequest extends PureJSONRequest<EcoOrgWrapper> {
    private String orgId;
    private String enterpriseId;
    private String userType;

    public GetSpaceUserAndOrgRequest() {
        this(null);
    }

    public GetSpaceUserAndOrgRequest(Response.ResponseCallback<EcoOrgWrapper> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/getUserAndOrgInfoByOrgId"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The enterprise id travels as "id" here, not "organizaId" as in the league request.
        // putOpt skips null values, so setting only orgId gives {"orgId":"..."}.
        object.putOpt("id", enterpriseId);
        object.putOpt("orgId", orgId);
        object.putOpt("userType", userType);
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

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
