/*
 * The identity number is set through setIdentityId after construction and written under the single
 * key identityId when getPureJSON runs; the response text is ignored and the result is null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's identity number.
 */
public class ChangeIdentityIdRequest extends PureJSONRequest<Void> {
    private String identityId;

    public ChangeIdentityIdRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changeIdentityId"), callback);
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Call setIdentityId first: a null field makes JSONObject.put omit the key, so the body
        // becomes {}.
        json.put("identityId", identityId);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
