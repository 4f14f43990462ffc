/*
 * Sends the open token, environment name, device id and an extra string as a JSON body to the
 * token check endpoint, and reads the response into a TokenResult with Gson. setParams must be
 * called before the body is built; a null argument leaves its key out of the body. The caller
 * looks at userProtocolInfo in the result to decide whether the protocol step is needed.
 */
package com.galvonex.request;

import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the session token of this device; the result tells whether the user protocol still needs agreeing.
 */
public class AuthTokenRequest extends PureJSONRequest<AuthTokenRequest.TokenResult> {
    private String openToken;
    private String envName;
    private String deviceId;
    private String extra;

    public AuthTokenRequest(Response.ResponseCallback<TokenResult> callback) {
        super(UrlUtils.buildUrl("openaccess/user/authToken"), callback);
    }

    /**
     * Sets all four values at once; calling it again replaces every value.
     */
    public void setParams(String openToken, String envName, String deviceId, String extra) {
        this.openToken = openToken;
        this.envName = envName;
        this.deviceId = deviceId;
        this.extra = extra;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("openToken", openToken);
        json.put("envName", envName);
        json.put("deviceId", deviceId);
        json.put("extra", extra);
        return json.toString();
    }

    @Override
    protected TokenResult parse(String data) throws ParseException {
        try {
            // Empty data gives a null TokenResult instead of an exception; other Gson failures
            // become ParseException.
            return new Gson().fromJson(data, TokenResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class TokenResult {
        /**
         * Null when the response has no userProtocolInfo field.
         */
        public UserProtocolInfo userProtocolInfo;
    }
}
