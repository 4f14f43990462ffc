/*
 * Sets one feature flag. setParam stores the key and the new value, getPureJSON writes both into
 * the request JSON, and the reply is ignored.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one new-feature switch of the signed-in user on or off.
 */
public class NewFeaturesRequest extends PureJSONRequest<Void> {
    private String key;
    private boolean value;

    public NewFeaturesRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/setNewFeature"), callback);
    }

    public void setParam(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key);
        // value is a boolean and is always sent, with false as the default if setParam was never
        // called. A null key is dropped from the body.
        json.put("value", value);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
