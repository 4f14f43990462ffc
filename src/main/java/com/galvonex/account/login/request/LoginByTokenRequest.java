/*
 * Sends an existing token pair with device, OS and app details to the authbydotoken endpoint.
 * BaseLoginRequest decodes the login result into the shared session state. All body values come
 * from setters that must be called before sending, and the appkey and signature headers are added
 * to the base headers.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.network.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 token 登陆
 *
 */
public class LoginByTokenRequest extends BaseLoginRequest {

    private String token;
    private String tokenSecret;
    private String appClientId;
    private String deviceId;
    private String deviceType;
    private String version;
    private String osVersion;
    private String networkId;
    //应用ID
    private String appId;

    public LoginByTokenRequest(Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.getUrl("/openaccess/newrest/authbydotoken"), callback);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        // The token pair goes out under "doToken" and "doTokenSecret", the same key names that
        // LoginResult.decodeBody reads back from a response.
        jo.put("doToken", this.token);
        jo.put("doTokenSecret", this.tokenSecret);
        jo.put("appClientId", this.appClientId);
        jo.put("deviceId", this.deviceId);
        jo.put("deviceType", this.deviceType);
        jo.put("version", this.version);
        jo.put("osVersion", this.osVersion);
        // A null networkId or appId leaves that key out of the body entirely instead of sending an
        // empty value.
        jo.put("networkId", this.networkId);
        jo.put("appId", this.appId);
        return jo.toString();
    }
}
