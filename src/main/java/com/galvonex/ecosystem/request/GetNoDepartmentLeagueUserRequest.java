/*
 * Fetches the users of one enterprise that have no department. It sends only the enterprise id and
 * decodes the reply as a list of EcoUser through JsonUtils.parseList.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取无部门人员
 */
public class GetNoDepartmentLeagueUserRequest extends PureJSONRequest<List<EcoUser>> {
    private String enterpriseId;

    public GetNoDepartmentLeagueUserRequest(Response.ResponseCallback<List<EcoUser>> callback) {
        super(UrlUtils.getApiUrl("api/league/organization/pc/getDefaultDepartmentUser"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The id is sent as "organizaId". If setEnterpriseId was never called, the key is left out
        // and the body is "{}".
        object.putOpt("organizaId", enterpriseId);
        return object.toString();
    }

    @Override
    protected List<EcoUser> parse(String json) throws ParseException {
        try {
            return JsonUtils.parseList(json, EcoUser.class);
        } catch (Exception e) {
            // Any failure inside parseList, whatever its type, is wrapped in ParseException, so
            // callers handle a single exception type.
            throw new ParseException(e);
        }
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
