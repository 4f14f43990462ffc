/*
 * Asks the activeUser endpoint to activate the given user name and reuses BaseLoginRequest, so the
 * callback is typed for LoginResult. It posts {"userName": ...} with the same fixed appkey header
 * and EnvConfig signature header as the neighbouring requests.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.network.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUserRequest extends BaseLoginRequest {
    private String userName;

    public ActiveUserRequest(String userName, Response.ResponseCallback<LoginResult> callback) {
        super(UrlUtils.buildUrl("/openaccess/newrest/activeUser"), callback);
        this.userName = userName;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Expects a non-null, mutable map from the base class, which is extended in place.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If userName is null, org.json omits the key and the body is {}.
        json.put("userName", userName);
        return json.toString();
    }

}
