/*
 * Requests the list of force-top public accounts with an empty JSON body, and turns the reply's
 * pubs array into ForceTopPub entries that each hold a pubId and an expireTime.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.im.forceTopPub.ForceTopPub;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchForceTopRequest extends PureJSONRequest<FetchForceTopRequest.ForceTopResult> {

    public FetchForceTopRequest(Response.ResponseCallback<FetchForceTopRequest.ForceTopResult> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/bosspub/api/fetchForceTop"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        return param.toString();
    }

    @Override
    protected ForceTopResult parse(String string) throws ParseException {
        ForceTopResult result = new ForceTopResult();
        ForceTopPub forceTopPub;
        // The list is created before parsing, so the callback gets a non-null list even when
        // parsing fails.
        result.forceTopPubs = new ArrayList<ForceTopPub>();
        try {
            JSONObject data = new JSONObject(string);
            JSONArray pubs = data.optJSONArray("pubs");
            // A reply without a pubs array leaves pubs null, so the length call throws. That
            // error, like any other here, is only logged, and the entries added before it are
            // returned.
            for (int i = 0; i < pubs.length(); i++) {
                forceTopPub = new ForceTopPub();
                forceTopPub.pubId = pubs.getJSONObject(i).optString("pubId");
                forceTopPub.expireTime = pubs.getJSONObject(i).optString("expireTime");
                result.forceTopPubs.add(forceTopPub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ForceTopResult {
        public List<ForceTopPub> forceTopPubs;
    }
}
