/*
 * Asks the server for the CsPub info of an app ID and maps the JSON reply onto a CsPubAppInfo.
 * Callers set appId, and optionally type, before the request is executed. The headers carry a
 * fixed app key and, when the runtime service is registered, a signature.
 */
package com.galvonex.newappcenter.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppGetCsPubByAppidRequest extends PureJSONRequest<CsPubAppInfo> {

    public String appId;

    /**
     * Optional; when null or empty it is left out of the body entirely.
     */
    public String type = null;

    public AppGetCsPubByAppidRequest(Response.ResponseCallback<CsPubAppInfo> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/getCsPubByAppid"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Start from the base headers, so the entries added below extend them rather than replace
        // them.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        // With no registered runtime service, the request is sent with only the app key.
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        if (!TextUtils.isEmpty(type)) {
            json.put("type", type);
        }
        return json.toString();
    }

    @Override
    protected CsPubAppInfo parse(String string) throws ParseException {
        try {
            CsPubAppInfo item = new CsPubAppInfo();
            JSONObject json = new JSONObject(string);
            // Missing fields take the org.json defaults of empty string, 0 or false. A missing
            // fUseService therefore reads as 0, so the provider skips its person-chat branch.
            item.fSerPubID = json.optString("fSerPubID");
            item.fUseService = json.optInt("fUseService");
            // The JSON key fEventData is stored in eventData; it is the only field whose name
            // changes.
            item.eventData = json.optString("fEventData");
            item.fConfig = json.optBoolean("fConfig");
            item.fSerPubKey = json.optString("fSerPubKey");
            return item;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
