/*
 * Asks which properties an organization admin may change in the current user's enterprise and
 * turns the reply into a property-to-flag map. The constructor fixes the endpoint. getHeaders adds
 * an appkey and a signature to the base headers. getPureJSON sends only the user's open eid. parse
 * builds the map that the base request hands to the callback.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个组织管理员能否修改的数据属性
 */

public class GetAdmitChangeDataRequest extends PureJSONRequest<Map<String, Boolean>> {
    public GetAdmitChangeDataRequest(Response.ResponseCallback<Map<String, Boolean>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getAllowPropertiesByEid"), callback);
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
        JSONObject json = new JSONObject();
        json.put("eid", Me.get().open_eid);
        return json.toString();
    }

    @Override
    protected Map<String, Boolean> parse(String originJson) throws ParseException {
        // Each top-level key of the reply becomes one entry, read with getBoolean. All exceptions
        // are swallowed, so no ParseException reaches the callback. Invalid JSON gives an empty
        // map. A value that cannot be read as a boolean ends the loop, and the map keeps only the
        // keys read before it.
        Map<String, Boolean> value = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(originJson);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                value.put(key, jsonObject.getBoolean(key));
            }
        } catch (Exception e) {
        }

        return value;
    }
}
