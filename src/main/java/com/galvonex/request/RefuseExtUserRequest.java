/*
 * Sends the user id stored by setUserId to the refuse-external-user endpoint as a JSON body; the
 * server's reply is not read, since parse returns null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuseExtUserRequest extends PureJSONRequest<Void> {
    private String userId;
    public RefuseExtUserRequest(Response.ResponseCallback<Void> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/refuseExtUser"), responseCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If setUserId was never called or was given null, org.json drops the key and the body is
        // an empty object "{}".
        json.put("userId",userId);

        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
