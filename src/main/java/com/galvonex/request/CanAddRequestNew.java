package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the account (phone or person id) may be added as an external friend. Success means
 * yes; error 1000 means no permission and 1001 that an application must be sent first.
 */
public class CanAddRequestNew extends PureJSONRequest<Void> {
    private String account;

    public CanAddRequestNew(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/canAdd"), callback);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("account", account);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
