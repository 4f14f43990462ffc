/*
 * Fetches the users linked to one partner and turns the reply into EcoUser objects. getPureJSON
 * builds the request body from the partner id and a fixed page. parse reads the reply's "list"
 * array. Each entry's nested "user" object becomes one EcoUser, and the list goes to the callback
 * given to the constructor.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListUserByPartnerRequest extends PureJSONRequest<List<EcoUser>> {

    private String partnerId;

    public ListUserByPartnerRequest(Response.ResponseCallback<List<EcoUser>> callback, String partnerId) {
        super(UrlUtils.buildUrl("api/linkspace/groupChat/pc/listUserByPartner"), callback);
        this.partnerId = partnerId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // putOpt skips null values, so a null partnerId leaves the key out of the body.
        object.putOpt("partnerId", partnerId);
        object.putOpt("skip", 0);
        // Only the first page of at most 500 entries is asked for; nothing here requests further
        // pages.
        object.putOpt("limit", 500);
        return object.toString();
    }

    @Override
    protected List<EcoUser> parse(String result) throws ParseException {
        try {
            List<EcoUser> users = new ArrayList<>();
            JSONObject response = new JSONObject(result);
            JSONArray list = response.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                // If an entry has no "user" object this is null, and the next line throws; the
                // catch below then turns it into a ParseException for the whole list.
                JSONObject userJson = list.getJSONObject(i).optJSONObject("user");
                EcoUser user = new EcoUser();
                // optString returns an empty string for a missing key, so absent fields become ""
                // rather than null.
                user.setUserId(userJson.optString("userId"));
                user.setOid(userJson.optString("oid"));
                user.setName(userJson.optString("name"));
                user.setPhotoUrl(userJson.optString("photoUrl"));
                user.setDepartment(userJson.optString("department"));
                user.setJobTitle(userJson.optString("jobTitle"));
                users.add(user);
            }
            return users;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
