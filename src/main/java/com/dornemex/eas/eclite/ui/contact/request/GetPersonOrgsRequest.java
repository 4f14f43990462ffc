/*
 * Request that fetches a list of organizations and turns the reply into OrgInfo2 objects. The body
 * is empty, and the headers add an app key and a signature to the base headers. parse first stores
 * the raw reply in SensitiveInfoStore under a fixed cache key, then maps each element of the JSON
 * array to an OrgInfo2 carrying id, name, longName and weights. Callers get null rather than an
 * empty list when the reply is blank or an empty array, so they must check for null.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.ui.contact.org.OrgInfo2;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonOrgsRequest extends PureJSONRequest<List<OrgInfo2>> {

    public GetPersonOrgsRequest(Response.ResponseCallback<List<OrgInfo2>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getPersonOrgs"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {

        // Adds the appkey and signature entries to the map the base class returns, keeping its
        // other headers.
        Map<String, String> headMap = super.getHeaders();
        headMap.put("appkey", "YOUR_APP_KEY");
        headMap.put("signature", EnvConfig.headerSignature());
        return headMap;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // No fields are set, so the body is the empty object {}.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected List<OrgInfo2> parse(String json) throws ParseException {
        try {
            List<OrgInfo2> response = null;
            if (!StringUtils2.isBlank(json)) {
                // The raw string is cached before parsing, so a reply that then fails to parse is
                // still stored under that key.
                SensitiveInfoStore.getSensitiveStore().encode("saveMyOrgListCache", json);
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    response = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject gives null for an element that is not an object; the next
                        // optString call then throws, and the catch turns that into a
                        // ParseException that fails the whole list.
                        JSONObject object = array.optJSONObject(i);
                        OrgInfo2 info2 = new OrgInfo2();
                        info2.setId(object.optString("id"));
                        info2.setLongName(object.optString("longName"));
                        info2.setName(object.optString("name"));
                        // A missing weights field defaults to 0; missing string fields become
                        // empty strings.
                        info2.setWeights(object.optInt("weights", 0));
                        response.add(info2);
                    }
                }
            }
            return response;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

}
