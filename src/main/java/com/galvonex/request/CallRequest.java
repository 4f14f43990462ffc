/*
 * Starts a smart call: the calling phone and the receiver id go as a JSON body to the call
 * endpoint, and the response is read into a UserStatus with Gson. setParam must run before
 * sending; a value left null leaves its key out of the body.
 */
package com.galvonex.request;

import com.galvonex.contact2.UserStatus;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a smart call from the calling phone to the receiver.
 */
public class CallRequest extends PureJSONRequest<UserStatus> {
    private String callingPhone;
    private String receiverId;

    public CallRequest(Response.ResponseCallback<UserStatus> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/smartcall/app/call"), callback);
    }

    public void setParam(String callingPhone, String receiverId) {
        this.callingPhone = callingPhone;
        this.receiverId = receiverId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callingPhone", callingPhone);
        json.put("receiverId", receiverId);
        return json.toString();
    }

    @Override
    protected UserStatus parse(String data) throws ParseException {
        try {
            // Empty data gives null rather than an exception; malformed JSON is wrapped in
            // ParseException so the request reports it as a parse failure.
            return new Gson().fromJson(data, UserStatus.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
