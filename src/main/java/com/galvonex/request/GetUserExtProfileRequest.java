/*
 * Reads the signed-in user's external-contact profile settings. The request JSON is an empty
 * object, and parse maps the reply onto ExtProfile with Gson.
 */
package com.galvonex.request;

import com.galvonex.domain.ExtProfile;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether others may add the signed-in user as an external friend, and with verification.
 */
public class GetUserExtProfileRequest extends PureJSONRequest<ExtProfile> {

    public GetUserExtProfileRequest(Response.ResponseCallback<ExtProfile> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getUserExtProfile"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected ExtProfile parse(String data) throws ParseException {
        try {
            // Gson leaves fields that are missing from the reply at their Java defaults and
            // returns null for empty text. Malformed JSON is rethrown as ParseException.
            return new Gson().fromJson(data, ExtProfile.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
