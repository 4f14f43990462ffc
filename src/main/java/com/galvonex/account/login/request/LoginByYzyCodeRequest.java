/*
 * Logs in with the code set through setCode, posted to the v3 user login endpoint along with
 * device, client, account type and ua details. The reply goes through BaseLoginRequest, so a
 * successful login updates the shared session state.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.language.LanguageSettings;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.okhttp.NetworkConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByYzyCodeRequest extends BaseLoginRequest {

    private String deviceId;
    private String deviceType;
    private String accountType;
    /**
     * 客户端平台
     */
    private String clientId;
    /**
     * 授权码
     */
    private String code;

    public LoginByYzyCodeRequest(Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.getUrl("/openaccess/v3/user/login"), callback);
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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
        jo.put("deviceId", deviceId);
        jo.put("clientId", clientId);
        jo.put("code", code);
        jo.put("deviceType", deviceType);
        jo.put("accountType", accountType);
        // ua joins the network user agent and the current language tag; for a user agent "UA" and
        // the tag "en" it is "UA;lang:en;". It is rebuilt every time the body is built, so a
        // language change made before sending is picked up.
        jo.put("ua", NetworkConfig.getUserAgent() + ";lang:" + LanguageSettings.getLanguageTag() + ";");
        return jo.toString();
    }
}
