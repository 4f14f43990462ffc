/*
 * Sends a user id, a list of contacts and a recommend value, then uses Gson to turn the reply, a
 * JSON array, into a list of CompanyContact. Call setParams before sending. The contacts are first
 * written out by Gson and then reparsed into an org.json array, so they nest as real JSON rather
 * than as one escaped string.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the phone contacts and returns the companies they belong to.
 */
public class UploadContactAndRecommendRequest extends PureJSONRequest<List<CompanyContact>> {
    private String userId;
    private List<ContactPerson> contacts;
    private String recommend;

    public UploadContactAndRecommendRequest(Response.ResponseCallback<List<CompanyContact>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/uploadContactAndRecommend"), callback);
    }

    public void setParams(String userId, List<ContactPerson> contacts, String recommend) {
        this.userId = userId;
        this.contacts = contacts;
        this.recommend = recommend;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        // Gson turns a null list into the text "null", which JSONArray cannot parse. A missing
        // contacts list therefore ends in a JSONException here.
        json.put("contacts", new JSONArray(new Gson().toJson(contacts)));
        json.put("recommend", recommend);
        return json.toString();
    }

    @Override
    protected List<CompanyContact> parse(String data) throws ParseException {
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds CompanyContact
            // objects instead of maps. Malformed JSON becomes a ParseException.
            return new Gson().fromJson(data, new TypeToken<List<CompanyContact>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
