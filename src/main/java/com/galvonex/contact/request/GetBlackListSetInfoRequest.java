/*
 * Fetches the setting info for one person id from the get-senior-executive-set-info endpoint. It
 * maps the reply onto BlackListSetInfo with a shared Gson instance. The id is fixed at
 * construction and is the only field in the body.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.BlackListSetInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBlackListSetInfoRequest extends PureJSONRequest<BlackListSetInfo> {

    private String personId;

    public GetBlackListSetInfoRequest(String personId,
                                      Response.ResponseCallback<BlackListSetInfo> callback) {
        super(UrlUtils.buildUrl("/openaccess/contacts/getSeniorExecutiveSetInfo"), callback);
        this.personId = personId;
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
        JSONObject json=new JSONObject();
        // A null personId removes the key, which sends {}.
        json.put("personId", personId);
        return json.toString();
    }

    @Override
    protected BlackListSetInfo parse(String response) throws ParseException {
        // Gson fills matching field names, ignores unknown keys and leaves absent ones at their
        // defaults. Malformed JSON makes Gson throw its own unchecked exception, which is not
        // wrapped in ParseException here.
        return GsonHolder.getDefaultGson().fromJson(response, BlackListSetInfo.class);
    }
}
