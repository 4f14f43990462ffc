/*
 * Lists the partners of a space that belong to no role group and decodes the reply's "list" array
 * into PartnerBean objects. setSpaceId and setPage must be called before the body is built, since
 * getPureJSON reads both fields.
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

public class ListNoGroupPartnerRequest extends PureJSONRequest<List<PartnerBean>> {
    private String spaceId;
    private int page;

    public ListNoGroupPartnerRequest(Response.ResponseCallback<List<PartnerBean>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/listPartnerByNoRoleGroup"), callback);
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("spaceId", spaceId);
        // The page field is sent unchanged under "skip", with a fixed limit of 2000. If setPage is
        // never called, page is 0, so the body asks for skip 0.
        object.putOpt("skip", page);
        object.putOpt("limit", 2000);
        return object.toString();
    }

    @Override
    protected List<PartnerBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("list");
            // A missing "list" key surfaces as ParseException.
            return JsonUtils.parseList(array.toString(), PartnerBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
