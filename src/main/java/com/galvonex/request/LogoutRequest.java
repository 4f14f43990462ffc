/*
 * Posts an empty JSON object to the logout path and ignores what comes back.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

/**
 * Ends the signed-in session on the server; the openToken header names it.
 */
public class LogoutRequest extends PureJSONRequest<Void> {

    public LogoutRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/user/logout"), callback);
    }

    @Override
    public String getPureJSON() {
        return new JSONObject().toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        // Nothing is read from the reply, so on success the callback's result is always null.
        return null;
    }
}
