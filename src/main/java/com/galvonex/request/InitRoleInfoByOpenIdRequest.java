/*
 * Asks the server to initialize the role info for the current user's open id and returns the role
 * number from the reply. The request body is an empty JSON object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRoleInfoByOpenIdRequest extends PureJSONRequest<Integer> {

    public InitRoleInfoByOpenIdRequest(Response.Listener<Integer> listener) {
        super(UrlUtils.buildUrl("openapi/third/v1/cloudwork/cardinfo/initRoleInfoByOpenId.json"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected Integer parse(String result) throws ParseException {
        // Falls back to role 2 both when the role key is absent and when the reply is malformed
        // JSON, so bad JSON never reaches the listener as a ParseException.
        try {
            JSONObject jobjResult = new JSONObject(result);
            return jobjResult.optInt("role", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
