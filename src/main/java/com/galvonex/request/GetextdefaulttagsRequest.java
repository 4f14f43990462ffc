/*
 * Fetches the default tag names for external contacts by sending an empty JSON object. parse
 * expects the reply to be a bare JSON array of strings and turns it into a List<String> with Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetextdefaulttagsRequest extends PureJSONRequest<List<String>> {

    public GetextdefaulttagsRequest(Response.ResponseCallback<List<String>> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getextdefaulttags"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<String> parse(String json) throws ParseException {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds a list of strings. A null
        // or empty reply gives null, and a JsonSyntaxException is not caught here.
        List<String> defaultTags = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return defaultTags;
    }
}
