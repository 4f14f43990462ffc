/*
 * Builds the body for a user lookup from an optional EcoApiDataContainer and turns the reply's
 * "list" array into EcoUser objects. The caller sets the container with setContainer before the
 * body is built, because getPureJSON reads the field each time it runs. getPureJSON serialises the
 * container with Gson and reparses it as a JSONObject. parse copies six string fields per entry by
 * hand.
 */
package com.galvonex.ecosystem.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.ecosystem.data.EcoApiDataContainer;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeEcoUsersRequest extends PureJSONRequest<List<EcoUser>> {
    private EcoApiDataContainer container;

    public ExchangeEcoUsersRequest(Response.ResponseCallback<List<EcoUser>> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/pc/getUserInfoByEcosphereAndLeagueData"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // With no container the empty object is used, so the body is "{}". Otherwise every field
        // Gson serialises from the container becomes a top-level key of the body.
        JSONObject data = container != null ? new JSONObject(new Gson().toJson(container)) : object;
        return data.toString();
    }

    @Override
    protected List<EcoUser> parse(String json) throws ParseException {
        try {
            List<EcoUser> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            // getJSONArray throws when "list" is missing or is not an array, and the catch below
            // turns that into a ParseException. A missing key inside one user entry does not fail;
            // optString gives an empty string instead.
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                EcoUser user = new EcoUser();
                user.setName(jsonObject.optString("name"));
                user.setOid(jsonObject.optString("oid"));
                user.setUserId(jsonObject.optString("userId"));
                user.setPhotoUrl(jsonObject.optString("photoUrl"));
                user.setDepartment(jsonObject.optString("department"));
                user.setJobTitle(jsonObject.optString("jobTitle"));
                list.add(user);
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setContainer(EcoApiDataContainer container) {
        this.container = container;
    }
}
