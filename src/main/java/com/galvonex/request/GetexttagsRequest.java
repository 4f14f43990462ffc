/*
 * Fetches the current tags for external contacts, sending an empty JSON object with an appkey and
 * a signature header added to the base headers. parse expects a bare JSON array and builds one
 * ExtFriendTagInfo per object element, skipping entries that are not objects. Any failure becomes
 * a ParseException, including a reply that is not an array.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetexttagsRequest extends PureJSONRequest<List<ExtFriendTagInfo>> {
    public GetexttagsRequest(Response.ResponseCallback<List<ExtFriendTagInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getexttags"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Writes into the map returned by the base class, so the two extra headers replace any
        // entries it already holds under the same names.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }


    @Override
    protected List<ExtFriendTagInfo> parse(String json) throws ParseException {
        try {
            JSONArray array = new JSONArray(json);
            List<ExtFriendTagInfo> infos = new ArrayList<>();
            // An empty array skips the loop and returns an empty list, not null.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json1 = new JSONObject();
                    // optJSONObject yields null for elements that are not objects, such as strings
                    // or numbers, so those elements are dropped.
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        infos.add(new ExtFriendTagInfo(obj));
                    }
                }
            }
            return infos;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
