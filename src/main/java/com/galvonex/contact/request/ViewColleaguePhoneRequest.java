/*
 * Sends the viewed person's id with the open token and reads a phone number out of the reply. The
 * reply may be a JSON object with a phone field, a bare JSON value, or text that is not JSON.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks for the full phone number of a colleague whose number is shown masked; the reply is the
 * number (empty when it may not be seen).
 */
public class ViewColleaguePhoneRequest extends PureJSONRequest<String> {

    /**
     * Public field that the caller sets directly before sending; left null, it is dropped from the
     * body.
     */
    public String viewPersonId;

    public ViewColleaguePhoneRequest() {
        super(UrlUtils.buildUrl("/openaccess/contacts/viewColleaguePhone"), null);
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
        json.put("viewPersonId", viewPersonId);
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected String parse(String response) throws ParseException {
        if (response == null) {
            return "";
        }
        try {
            // nextValue reads only the first JSON value. An object yields its phone field, or an
            // empty string when that field is missing; any other value yields its text form.
            Object value = new org.json.JSONTokener(response).nextValue();
            if (value instanceof JSONObject) {
                return ((JSONObject) value).optString("phone");
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            // A reply the tokener cannot read is returned unchanged rather than failing the
            // request.
            return response;
        }
    }
}
