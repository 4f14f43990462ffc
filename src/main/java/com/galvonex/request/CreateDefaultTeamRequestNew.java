/*
 * Sends a user id and a user name, each set through its own setter, and turns the reply into a
 * CompanyInfo with Gson, which fills matching fields by reflection.
 */
package com.galvonex.request;

import com.galvonex.contact2.CompanyInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the default team of a user who has none; the result is the new company.
 */
public class CreateDefaultTeamRequestNew extends PureJSONRequest<CompanyInfo> {
    private String userId;
    private String userName;

    public CreateDefaultTeamRequestNew(Response.ResponseCallback<CompanyInfo> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/createDefaultTeam"), callback);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("userName", userName);
        return json.toString();
    }

    @Override
    protected CompanyInfo parse(String data) throws ParseException {
        try {
            // Gson returns null for an empty reply and throws a RuntimeException subclass for
            // malformed JSON; catching RuntimeException turns that, and any other runtime failure
            // during mapping, into ParseException, so parse fails only through its declared
            // exception.
            return new Gson().fromJson(data, CompanyInfo.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
