/*
 * Asks the server whether a given person is a subordinate of the signed-in user and turns the
 * reply into a Boolean. The caller creates it with a callback and must call setPersonId before
 * enqueueing. The network layer then uses getHeaders and getPureJSON to build the call and parse
 * to read the reply.
 */
package com.galvonex.search.forwardingselect;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否是下属
 */
public class IsSubPersonRequest extends PureJSONRequest<Boolean> {

    public IsSubPersonRequest(Response.ResponseCallback<Boolean> listener) {
        super(UrlUtils.buildUrl("openaccess/contacts/isSubPerson"), listener);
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
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        // If setPersonId was never called, personId is null, and org.json's put with a null value
        // leaves the key out of the body.
        json.put("personId", personId);
        return json.toString();
    }

    @Override
    protected Boolean parse(String s) throws ParseException {
        try {
            JSONObject json = new JSONObject(s);
            // optBoolean gives false when "isSub" is missing or not a boolean, so a missing field
            // reads as not a subordinate.
            return json.optBoolean("isSub");
        } catch (Exception e) {
            // Any JSON failure, including a malformed body, is wrapped in ParseException for the
            // callback's failure path.
            throw new ParseException(e);
        }
    }

    private String personId;

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
