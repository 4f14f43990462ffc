/*
 * Lists the leagues available to the user, optionally narrowed by groupId, and decodes the reply's
 * "list" array into LeagueBean objects.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLeagueRequest extends PureJSONRequest<List<LeagueBean>> {
    private String groupId;

    public ListLeagueRequest(Response.ResponseCallback<List<LeagueBean>> callback) {
        super(UrlUtils.getApiUrl("api/league/linkleague/pc/listByUser"), callback);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The body always asks for page 1 with size 2000 and never for a later page. groupId is
        // added only when non-null, so an unset group gives {"page":1,"size":2000}.
        object.putOpt("page", 1);
        object.putOpt("size", 2000);
        object.putOpt("groupId", groupId);
        return object.toString();
    }

    @Override
    protected List<LeagueBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("list");
            // Parsing fails with ParseException if "list" is missing or is not an array.
            return JsonUtils.parseList(array.toString(), LeagueBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
