/*
 * Posts a map of attribute names and values, nested under the key "attrs", and passes the reply
 * text to the callback unchanged. The map comes in through the constructor, so each instance sends
 * one fixed set of attributes.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Saves several push attributes at once.
 */
public class SetMultiAttrRequest extends PureJSONRequest<String> {
    private Map<String, String> attrs;

    public SetMultiAttrRequest(Map<String, String> attrs, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openaccess/focuspush/setMultiAttr"), callback);
        this.attrs = attrs;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Each map entry becomes a member of the nested object, not of the top-level body.
        json.put("attrs", new JSONObject(attrs));
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
