/*
 * Sends the current user's id to the my-network-lists endpoint and turns the reply array into
 * CompanyContact objects through CompanyContact.getCompanyContacts. Any failure in reading or
 * converting the reply becomes ParseException.
 */
package com.galvonex.contact.request;

import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyNetworksRequestNew extends PureJSONRequest<List<CompanyContact>> {

    public GetMyNetworksRequestNew(Response.ResponseCallback<List<CompanyContact>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/mynetworklists"), callback);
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
        // Me.get() is read when the body is built, so the current user must be available at send
        // time.
        json.put("userid", Me.get().getUserId());
        return json.toString();
    }

    @Override
    protected List<CompanyContact> parse(String response) throws ParseException {
        try {
            // The reply must be a top-level JSON array; an object or non-JSON text throws.
            JSONArray array = new JSONArray(response);
            return CompanyContact.getCompanyContacts(array);
        } catch (Exception e) {
            // Also wraps any exception raised inside getCompanyContacts.
            throw new ParseException(e);
        }
    }
}
