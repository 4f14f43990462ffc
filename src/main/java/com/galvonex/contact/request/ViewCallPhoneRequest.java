/*
 * Asks viewCallPhone for one person's callable numbers, sending that person's id and the current
 * open token. The reply array is parsed into LoginContact entries. setPersonId must be called
 * before the body is built; an unset id is dropped from the body, because put with null removes
 * the key.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.LoginContact;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone numbers a person may be called on, each as a name ("手机", "办公电话") and a value.
 */
public class ViewCallPhoneRequest extends PureJSONRequest<List<LoginContact>> {
    private String personId;

    public ViewCallPhoneRequest(Response.ResponseCallback<List<LoginContact>> callback) {
        super(UrlUtils.buildUrl("/openaccess/contacts/viewCallPhone"), callback);
    }

    public void setPersonId(String personId) {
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
        JSONObject json = new JSONObject();
        json.put("personId", personId);
        // The token is read when the body is built, not when the request object is created.
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected List<LoginContact> parse(String response) throws ParseException {
        try {
            List<LoginContact> contacts = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped; LoginContact.parse reads each of the
                // others.
                if (item != null) {
                    contacts.add(LoginContact.parse(item));
                }
            }
            return contacts;
        } catch (Exception e) {
            // A reply that is not a JSON array, or an exception from any entry, turns the whole
            // reply into a ParseException, so no partial list is returned.
            throw new ParseException(e);
        }
    }
}
