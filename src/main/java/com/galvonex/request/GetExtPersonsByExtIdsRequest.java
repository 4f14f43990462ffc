/*
 * setParam stores the id list, already serialised as JSON array text, and a friends-only flag.
 * getPureJSON sends the ids as a string value, and parse uses Gson to map the reply's persons
 * field into ExtPersonsResult.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The persons of the given external ids (a JSON array text).
 */
public class GetExtPersonsByExtIdsRequest extends PureJSONRequest<GetExtPersonsByExtIdsRequest.ExtPersonsResult> {
    private String ids;
    private boolean onlyFriends;

    public GetExtPersonsByExtIdsRequest(Response.ResponseCallback<ExtPersonsResult> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getExtPersonsByExtIds"), callback);
    }

    public void setParam(String ids, boolean onlyFriends) {
        this.ids = ids;
        this.onlyFriends = onlyFriends;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Because ids is a String, put stores it as one quoted string value, so the server
        // receives the array text inside a string rather than as a nested array.
        json.put("ids", ids);
        json.put("onlyFriends", onlyFriends);
        return json.toString();
    }

    @Override
    protected ExtPersonsResult parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, ExtPersonsResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class ExtPersonsResult {
        /**
         * Stays null when the reply has no persons key.
         */
        public List<PersonDetail> persons;
    }
}
