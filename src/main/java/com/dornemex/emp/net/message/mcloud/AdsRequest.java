/*
 * Posts the location as a pure JSON body to the getAds URL and parses the reply, a top-level JSON
 * array, into CommonAdList groups through CommonAdList.getAdList. The callback goes to the
 * superclass.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the advertisements of one location ("index", "all", ...), grouped by module.
 */
public class AdsRequest extends PureJSONRequest<List<CommonAdList>> {

    public String location;

    public AdsRequest(Response.ResponseCallback<List<CommonAdList>> callback) {
        super(UrlUtils.buildUrl("openaccess/ad/getAds"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // A null location removes the key, so the body becomes {}.
        json.put("location", location);
        return json.toString();
    }

    @Override
    protected List<CommonAdList> parse(String json) throws ParseException {
        try {
            List<CommonAdList> list = CommonAdList.getAdList(new JSONArray(json));
            // A null list from getAdList becomes an empty list, so a successful parse never
            // returns null.
            return list != null ? list : new ArrayList<CommonAdList>();
        } catch (JSONException e) {
            // Malformed JSON, or a reply that is an object instead of an array, is rethrown as the
            // library's ParseException.
            throw new ParseException(e);
        }
    }
}
