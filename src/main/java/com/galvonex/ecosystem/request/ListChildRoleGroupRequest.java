/*
 * Loads the child role groups beneath one role group in a space and decodes the reply's "children"
 * array into RoleGroupsBean objects. The two constructors target different paths. The no-argument
 * one uses the "pc" path with a null callback. The other uses the path without "pc" with the given
 * callback.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChildRoleGroupRequest extends PureJSONRequest<List<RoleGroupsBean>> {
    private String spaceId;
    private String roleGroupId;

    public ListChildRoleGroupRequest() {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/listChildRoleGroupByRoleGroupId"), null);
    }

    public ListChildRoleGroupRequest(Response.ResponseCallback<List<RoleGroupsBean>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/listChildRoleGroupByRoleGroupId"), callback);
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setRoleGroupId(String roleGroupId) {
        this.roleGroupId = roleGroupId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("spaceId", spaceId);
        // A null spaceId or roleGroupId is omitted by putOpt, so an unset value never appears in
        // the body.
        object.putOpt("roleGroupId", roleGroupId);
        return object.toString();
    }

    @Override
    protected List<RoleGroupsBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("children");
            // The array is turned back into text so JsonUtils.parseList can decode it. A missing
            // "children" key makes getJSONArray throw, which surfaces as ParseException rather
            // than as an empty list.
            return JsonUtils.parseList(array.toString(), RoleGroupsBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
