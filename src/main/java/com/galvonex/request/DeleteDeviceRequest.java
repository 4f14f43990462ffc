/*
 * Removes a trusted device, identified by deviceId and clientId, from the account. Both setters
 * should be called before sending, since the body takes both values as they stand. Every call adds
 * an app key and a signature header to the base headers. parse returns null, so the callback
 * receives no data on success.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceRequest extends PureJSONRequest {

    private String deviceId;
    private String clientId;

    public DeleteDeviceRequest(Response.ResponseCallback callback) {
        super(UrlUtils.buildUrl("/openaccess/tokenauth/delTrustedDevice"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the base class's header map, so its headers are kept and same-named entries are
        // replaced.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("clientId", clientId);

        return jsonObject.toString();
    }

    @Override
    protected Object parse(String netWorkResultRootS) throws ParseException {
        return null;
    }

    /**
     * Only delegates, so raw-result handling is exactly the base class's.
     */
    @Override
    protected boolean handleRawResultData() {
        return super.handleRawResultData();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
