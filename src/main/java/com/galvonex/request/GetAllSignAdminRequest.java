/*
 * Fetches the senior admins of the current user's enterprise as a list of strings. getPureJSON
 * sends the open eid and the roleId stored by setRoleId, so setRoleId has to run before the body
 * is built. Headers add the appkey and signature to the base ones.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取高级管理员列表
 */

public class GetAllSignAdminRequest extends PureJSONRequest<List<String>> {
    public GetAllSignAdminRequest(Response.ResponseCallback<List<String>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getAllSignAdminByToken"), callback);
    }

    /**
     * Stays null until setRoleId is called. org.json's put removes a key whose value is null, so
     * the body then carries only "eid".
     */
    private String roleId;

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
        data.put("roleId", roleId);
        return data.toString();
    }

    @Override
    protected List<String> parse(String originJson) throws ParseException {
        // An empty body and an empty array both yield null rather than an empty list, so callers
        // must check for null. Each element is read through optString, e.g. ["a","b"] gives [a,
        // b]. A body that is not a JSON array is wrapped in ParseException.
        try {
            if (StringUtils2.isEmpty(originJson)) {
                return null;
            }
            JSONArray json = new JSONArray(originJson);
            if (json.length() > 0) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < json.length(); ++i) {
                    list.add(json.optString(i).toString());
                }
                return list;
            }
            return null;
        } catch (Exception e) {
            throw new ParseException(e);
        }

    }

    /**
     * 角色ID集合
     * @param roleId
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
