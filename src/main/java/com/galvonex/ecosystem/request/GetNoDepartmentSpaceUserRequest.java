/*
 * Fetches users with no department from a space-side endpoint and decodes the reply with
 * JsonUtils.parseList into EcoUser objects. Unlike the league variant, the enterprise id is sent
 * under the key "id". setEnterpriseId must run before the body is built.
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
public class GetNoDepartmentSpaceUserRequest extends PureJSONRequest<List<EcoUser>> {
    private String enterpriseId;
    private String userType;

    public GetNoDepartmentSpaceUserRequest(Response.ResponseCallback<List<EcoUser>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/getDefaultDepartmentUser"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("id", enterpriseId);
        // putOpt leaves out any null value, so with no enterprise id set the body is "{}" instead
        // of carrying null entries.
        object.putOpt("userType", userType);
        return object.toString();
    }

    @Override
    protected List<EcoUser> parse(String json) throws ParseException {
        try {
            return JsonUtils.parseList(json, EcoUser.class);
        } catch (Exception e) {
            // Malformed or unexpected reply text from parseList reaches callers only as
            // ParseException.
            throw new ParseException(e);
        }
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
