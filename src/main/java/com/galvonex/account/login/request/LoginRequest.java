/*
 * Username and password login against /openaccess/user/login, with enterprise id, client and
 * device details and a ua string in the JSON body. It does not override getHeaders, so it sends
 * whatever headers the base class provides.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.language.LanguageSettings;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.okhttp.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class LoginRequest extends BaseLoginRequest {
    private String appClientId;
    private String eid;
    private String userName;
    private String password;
    private String deviceId;
    private String deviceType;
    private String accountType;

    public LoginRequest(Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.getUrl("/openaccess/user/login"), callback);
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eid", this.eid);
        jo.put("userName", this.userName);
        jo.put("password", this.password);
        jo.put("appClientId", this.appClientId);
        jo.put("deviceId", this.deviceId);
        jo.put("deviceType", this.deviceType);
        // accountType is sent only when it is non-empty, so both an empty string and null are left
        // out; the other fields are put as they are.
        if (!TextUtils.isEmpty(accountType)) {
            jo.put("accountType", this.accountType);
        }
        // 添加ua
        jo.put("ua", NetworkConfig.getUserAgent() + ";lang:" + LanguageSettings.getLanguageTag() + ";");
        return jo.toString();
    }
}
