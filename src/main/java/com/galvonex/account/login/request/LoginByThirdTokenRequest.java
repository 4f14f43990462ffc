/*
 * Builds the JSON body for the third-party token login call and leaves response handling to
 * BaseLoginRequest, so a successful reply updates the shared session state through
 * LoginResult.decodeBody. Callers fill the fields through the setters before the request is sent,
 * and getPureJSON reads them when the body is built. getHeaders adds the same appkey and signature
 * headers as the other signed requests in this package.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.network.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过三方token登陆
 *
 */

public class LoginByThirdTokenRequest extends BaseLoginRequest {

    private String token;
    private String tokenSecret;
    /**
     * 应用客户端ID
     */
    private String appClientId;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备类型
     */
    private String deviceType;
    private String version;

    /**
     * 第三方类型
     */
    private String thirdType;
    /**
     * 第三方登录码
     */
    private String thirdCode;
    /**
     * 注册来源
     */
    private String regSource;
    //注册来源类型
    private String regSourceType;
    /**
     * 检查是否绑定手机
     */
    private String checkBindPhone;
    /**
     * 指定网络
     */
    private String networkId;


    public LoginByThirdTokenRequest(Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.getUrl("/openaccess/newrest/authByThirdToken"), callback);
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
        // org.json drops a key whose value is null, so any setter not called leaves its field out
        // of the body.
        JSONObject jo = new JSONObject();
        // Java names and wire keys differ for the token pair: token is sent as "doToken" and
        // tokenSecret as "doTokenSecret", while every other field goes out under its own name.
        jo.put("doToken", this.token);
        jo.put("doTokenSecret", this.tokenSecret);
        jo.put("appClientId", this.appClientId);
        jo.put("deviceId", this.deviceId);
        jo.put("deviceType", this.deviceType);
        jo.put("version", this.version);
        // thirdType and thirdCode are sent as given, with no check here that both are set
        // together.
        jo.put("thirdType", this.thirdType);
        jo.put("thirdCode", this.thirdCode);
        jo.put("regSource", this.regSource);
        jo.put("regSourceType", this.regSourceType);
        jo.put("checkBindPhone", this.checkBindPhone);
        jo.put("networkId", this.networkId);
        return jo.toString();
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

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public void setRegSource(String regSource) {
        this.regSource = regSource;
    }

    public void setRegSourceType(String regSourceType) {
        this.regSourceType = regSourceType;
    }

    public void setCheckBindPhone(String checkBindPhone) {
        this.checkBindPhone = checkBindPhone;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
