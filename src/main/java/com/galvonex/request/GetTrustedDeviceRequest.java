/*
 * Lists trusted devices. The device id given to the constructor is sent in the request JSON, and
 * parse reads the reply as a JSON array of TrustedDevice through Gson.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The devices trusted for the signed-in account.
 */
public class GetTrustedDeviceRequest extends PureJSONRequest<List<TrustedDevice>> {
    private String deviceId;

    public GetTrustedDeviceRequest(String deviceId, Response.ResponseCallback<List<TrustedDevice>> callback) {
        super(UrlUtils.buildUrl("openaccess/tokenauth/getTrustedDevice"), callback);
        this.deviceId = deviceId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // A null deviceId removes the key, so the body becomes {}.
        json.put("deviceId", deviceId);
        return json.toString();
    }

    @Override
    protected List<TrustedDevice> parse(String data) throws ParseException {
        try {
            // Empty text yields null rather than an empty list, so callers see null when the
            // server sends nothing. Malformed JSON is rethrown as ParseException.
            return new Gson().fromJson(data, new TypeToken<List<TrustedDevice>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
