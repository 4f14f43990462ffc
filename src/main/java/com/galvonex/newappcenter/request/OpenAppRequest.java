/*
 * Reports an app open to the server with the app ID and the account's open token, and ignores the
 * reply body. Callers set appId before execution. The headers carry the shared app key and, if
 * available, a runtime signature.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppRequest extends PureJSONRequest<Void> {

    public String appId;

    public OpenAppRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/openApp"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        // The token is fetched when the body is built, so it follows the account signed in at that
        // moment.
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected Void parse(String string) throws ParseException {
        // Returning null means the success value is always null; only the success or failure
        // outcome carries information.
        return null;
    }
}
