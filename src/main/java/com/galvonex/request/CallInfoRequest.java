/*
 * Reads how the signed-in user may place calls. The request body is an empty JSON object; the
 * response is read into CallInfo with Gson, whose status selects smart or free calling and whose
 * companyName is the display name. Parse failures become ParseException.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the signed-in user may call: status 1 smart call, 0 free call; and the company name shown.
 */
public class CallInfoRequest extends PureJSONRequest<CallInfoRequest.CallInfo> {

    public CallInfoRequest(Response.ResponseCallback<CallInfo> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/smartcall/app/getCallInfo"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The server needs no parameters, so the body is always the empty object "{}".
        return json.toString();
    }

    @Override
    protected CallInfo parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, CallInfo.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class CallInfo {
        /**
         * Defaults to 0, which means free call, when the response has no status field.
         */
        public int status;
        public String companyName;
    }
}
