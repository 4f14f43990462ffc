/*
 * Asks the server for the isAppAuth flag, sending an empty JSON object as the body and reading one
 * boolean from the reply. The headers carry the shared app key plus a runtime signature when that
 * service is registered.
 */
package com.galvonex.newappcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HasAppAuthRequest extends PureJSONRequest<Boolean> {

    public HasAppAuthRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/isHasAppAuth"), callback);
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
        // No parameters are sent; the body is always {}.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected Boolean parse(String string) throws ParseException {
        try {
            JSONObject json = new JSONObject(string);
            // A missing isAppAuth key, or a value that is not a boolean, yields false, so absent
            // data reads as no authority.
            boolean boolResult = json.optBoolean("isAppAuth");
            return boolResult;
        } catch (Exception e) {
            // Only a reply that is not a JSON object reaches this path and becomes a
            // ParseException.
            throw new ParseException(e);
        }
    }
}
