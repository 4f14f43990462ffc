/*
 * Changes the account password given the old one. getPureJSON writes the three constructor values
 * into a JSON body, the headers add an app key and an EnvConfig signature to the base headers, and
 * parse ignores the response body and yields null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEditPasswordRequest extends PureJSONRequest<Void> {

    private String account;
    private String oldPassword;
    private String newPassword;

    public ChangeEditPasswordRequest(String account, String oldPassword, String newPassword, Response.Listener<Void> listener) {
        super(UrlUtils.buildUrl("/openaccess/newrest/changePasswordWithOldPassword"), listener);
        this.account = account;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Entries are added to the map returned by the base class, so any base header with the
        // same name is overwritten.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("account", account);
        jObj.put("oldPassword", oldPassword);
        jObj.put("newPassword", newPassword);
        return jObj.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // Nothing in the response body is read, so the result is always null.
        return null;
    }
}
