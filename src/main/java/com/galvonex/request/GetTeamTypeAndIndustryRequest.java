/*
 * Loads the choices for team type and industry. The request JSON is an empty object, and parse
 * reads the reply as an array of string-to-string maps.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The team types and industries a new company can choose from.
 */
public class GetTeamTypeAndIndustryRequest extends PureJSONRequest<ArrayList<Map<String, String>>> {

    public GetTeamTypeAndIndustryRequest(Response.ResponseCallback<ArrayList<Map<String, String>>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getTeamTypeAndIndustry"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected ArrayList<Map<String, String>> parse(String data) throws ParseException {
        try {
            // The TypeToken carries the full generic type through erasure. Number and boolean
            // values are read as their text, but a value that is a nested object or array makes
            // Gson throw, which becomes a ParseException.
            return new Gson().fromJson(data, new TypeToken<ArrayList<Map<String, String>>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
