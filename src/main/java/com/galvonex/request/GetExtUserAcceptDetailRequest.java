/*
 * Sends one user id set through setUserId and hands the reply to Gson, which builds an
 * ExtUserAcceptResult from it; any runtime failure during mapping becomes ParseException.
 */
package com.galvonex.request;

import com.galvonex.domain.ExtUserAcceptResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether an external user accepted the friend request, and the details.
 */
public class GetExtUserAcceptDetailRequest extends PureJSONRequest<ExtUserAcceptResult> {
    private String userId;

    public GetExtUserAcceptDetailRequest(Response.ResponseCallback<ExtUserAcceptResult> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getExtUserAcceptDetail"), callback);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Without setUserId the field is null, put drops the key, and the body is just {}.
        json.put("userId", userId);
        return json.toString();
    }

    @Override
    protected ExtUserAcceptResult parse(String data) throws ParseException {
        try {
            // A blank reply gives null instead of throwing, so a caller has to check the result.
            return new Gson().fromJson(data, ExtUserAcceptResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
