/*
 * Lists the spaces for the user, optionally narrowed by groupId, and decodes the reply's "list"
 * array into SpaceBean objects. setGroupId must run before the body is built to take effect.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSpaceRequest extends PureJSONRequest<List<SpaceBean>> {
    private String groupId;

    public ListSpaceRequest(Response.ResponseCallback<List<SpaceBean>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/getSpaceList"), callback);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // Paging is fixed at page 1 with size 2000, and no later page is requested. putOpt omits
        // groupId when it is null.
        object.putOpt("page", 1);
        object.putOpt("size", 2000);
        object.putOpt("groupId", groupId);
        return object.toString();
    }

    @Override
    protected List<SpaceBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("list");
            // getJSONArray throws if "list" is absent, and the catch turns that into
            // ParseException.
            return JsonUtils.parseList(array.toString(), SpaceBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
