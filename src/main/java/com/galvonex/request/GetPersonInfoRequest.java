/*
 * Looks up person records. setParams stores the token and the id list text, getPureJSON writes
 * both into the request JSON, and parse reads the reply as a JSON array of PersonInfo.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The person infos of the given ids (a JSON array text such as ["abc"]).
 */
public class GetPersonInfoRequest extends PureJSONRequest<List<PersonInfo>> {
    private String openToken;
    private String ids;

    public GetPersonInfoRequest(Response.ResponseCallback<List<PersonInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getPersonInfo"), callback);
    }

    public void setParams(String openToken, String ids) {
        this.openToken = openToken;
        this.ids = ids;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("openToken", openToken);
        // ids goes in as a string, not as a nested array, so ids ["abc"] is sent as
        // "ids":"[\"abc\"]".
        json.put("ids", ids);
        return json.toString();
    }

    @Override
    protected List<PersonInfo> parse(String data) throws ParseException {
        try {
            // The anonymous TypeToken keeps the List<PersonInfo> element type that erasure would
            // lose, so the elements come back as PersonInfo rather than as maps.
            return new Gson().fromJson(data, new TypeToken<List<PersonInfo>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
