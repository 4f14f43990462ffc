/*
 * Builds a JSON request to the save-person-to-blacklist endpoint for one person id and ignores the
 * response body. The constructor stores the flag and id. getHeaders and getPureJSON then supply
 * the headers and body, and parse supplies the result.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonToBlackListRequest extends PureJSONRequest<Void> {

    private boolean pullBlack;
    private String personId;

    public AddPersonToBlackListRequest(boolean pullBlack, String personId,
                                       Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/openaccess/contacts/savePersonToBlackList"), callback);
        this.pullBlack = pullBlack;
        this.personId = personId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The appkey is a fixed string, while the signature is fetched from EnvConfig on each
        // getHeaders call.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json=new JSONObject();
        // A true pullBlack sends type "1" and a false one sends "2", both as strings rather than
        // numbers.
        json.put("type", pullBlack ? "1" : "2");
        json.put("blackListPersonId", personId);
        // The open token is read when the body is built, not at construction, so it reflects the
        // account state at send time.
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // The body is not read, so a successful call always delivers null.
        return null;
    }
}
