package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls what changed for me while the long link is down: the reply is keyed by my person id and
 * holds the change flags.
 */
public class EnterpriseUnCountRequestLite extends PureJSONRequest<JSONObject> {

    public EnterpriseUnCountRequestLite(Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/enterpriseUnCountLite.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected JSONObject parse(String json) throws ParseException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }
}
