/*
 * Asks the server to remove one app for the current user: appId and the open token are posted as
 * JSON with the shared appkey and signature headers. The reply body is never read.
 */
package com.galvonex.appcenter.request;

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

/**
 * 删除某个应用
 */
public class RemoveAppRequest extends PureJSONRequest<Void> {

    /**
     * Set before sending; if it is null, org.json's put leaves appId out and only the token is
     * sent.
     */
    public String appId;

    public RemoveAppRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/removeApp"), callback);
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
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // parse always returns null, so the callback gets no data from the body.
        return null;
    }
}
