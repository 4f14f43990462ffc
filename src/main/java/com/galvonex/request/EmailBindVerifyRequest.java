/*
 * Binds an email address to an account. setParams has to be called before the body is built,
 * because getPureJSON writes the token, openId, email and password as they stand at that moment;
 * parse returns null without reading the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBindVerifyRequest extends PureJSONRequest<Void> {
    private String token;
    private String openId;
    private String email;
    private String password;

    public EmailBindVerifyRequest(Response.Listener<Void> listener) {
        super(UrlUtils.buildUrl("/openaccess/user/bindemail"), listener);
    }



    @Override
    public String getPureJSON() throws JSONException {
        // org.json's put removes the key when the value is null, so a field that setParams never
        // set is simply absent from the body.
        JSONObject jObj = new JSONObject();
        jObj.put("token", token);
        jObj.put("openId", openId);
        jObj.put("email", email);
        jObj.put("password", password);
        return jObj.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }

    public void setParams(String token, String openId, String email, String password) {
        this.token = token;
        this.openId = openId;
        this.email = email;
        this.password = password;
    }

}
