/*
 * Lists the partners in one role group of a space and decodes the reply's "list" array into
 * PartnerBean objects. The no-argument constructor uses the "pc" path with a null callback, and
 * the other uses the path without "pc". Both build the same body from spaceId, roleGroupId and
 * page, which the setters must fill first.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPartnerRequest extends PureJSONRequest<List<PartnerBean>> {
    private String roleGroupId;
    private int page;
    private String spaceId;

    public ListPartnerRequest() {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/listPartnerByRoleGroupId"), null);
    }

    public ListPartnerRequest(Response.ResponseCallback<List<PartnerBean>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/listPartnerByRoleGroupId"), callback);
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setRoleGroupId(String roleGroupId) {
        this.roleGroupId = roleGroupId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("spaceId", spaceId);
        object.putOpt("roleGroupId", roleGroupId);
        // page goes out as "skip" beside a fixed "limit" of 2000 and defaults to 0 when setPage is
        // never called. Null spaceId or roleGroupId values are left out by putOpt.
        object.putOpt("skip", page);
        object.putOpt("limit", 2000);
        return object.toString();
    }

    @Override
    protected List<PartnerBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("list");
            // Any failure, including a missing "list", is wrapped in ParseException.
            return JsonUtils.parseList(array.toString(), PartnerBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
