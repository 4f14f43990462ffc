/*
 * Asks for the spaces and leagues tied to a group chat and fills a LinkSpaceBean from the reply.
 * Callers set groupId before the body is built, since getPureJSON reads the field each time it
 * runs. With groupId null, putOpt leaves the key out and the body is "{}".
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.ecosystem.data.LinkSpaceBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupLinkSpaceRequest extends PureJSONRequest<LinkSpaceBean> {
    private String groupId;

    public GetGroupLinkSpaceRequest() {
        this(null);
    }

    public GetGroupLinkSpaceRequest(Response.ResponseCallback<LinkSpaceBean> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/getSpaceGroup"), callback);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("groupId", groupId);
        return object.toString();
    }

    @Override
    protected LinkSpaceBean parse(String json) throws ParseException {
        LinkSpaceBean bean = new LinkSpaceBean();
        try {
            JSONObject object = new JSONObject(json);
            bean.groupId = object.optString("groupId");
            // Both arrays are read with optJSONArray, so a missing or non-array value gives null
            // and the matching setter is skipped. The bean then keeps its own default for that
            // part. A missing groupId becomes an empty string.
            JSONArray spaces = object.optJSONArray("spaces");
            JSONArray leagues = object.optJSONArray("leagues");
            if (spaces != null) {
                bean.setSpaces(spaces);
            }
            if (leagues != null) {
                bean.setLeagues(leagues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
        return bean;
    }
}
