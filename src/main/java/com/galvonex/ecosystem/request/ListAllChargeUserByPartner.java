/*
 * Lists the users in charge of one partner and builds EcoUser objects by hand from the reply's
 * "list" array. The partner id comes only through the constructor and has no setter, so each
 * instance asks about exactly one partner.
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

public class ListAllChargeUserByPartner extends PureJSONRequest<List<EcoUser>> {
    private String partnerId;

    public ListAllChargeUserByPartner(Response.ResponseCallback<List<EcoUser>> callback, final String partnerId) {
        super(UrlUtils.getApiUrl("api/linkspace/groupChat/listAllChargeUserByPartner"), callback);
        this.partnerId = partnerId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null partnerId is dropped by putOpt, giving the body "{}" rather than a null value.
        object.putOpt("partnerId", partnerId);
        return object.toString();
    }

    @Override
    protected List<EcoUser> parse(String json) throws ParseException {
        try {
            List<EcoUser> users = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            // A missing "list" key throws and is wrapped as ParseException. A missing field inside
            // one entry only yields an empty string from optString, so a partial entry still
            // becomes a user.
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                EcoUser user = new EcoUser();
                user.setUserId(jsonObject.optString("userId"));
                user.setOid(jsonObject.optString("oid"));
                user.setName(jsonObject.optString("name"));
                user.setPhotoUrl(jsonObject.optString("photoUrl"));
                user.setDepartment(jsonObject.optString("department"));
                user.setJobTitle(jsonObject.optString("jobTitle"));
                users.add(user);
            }
            return users;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
