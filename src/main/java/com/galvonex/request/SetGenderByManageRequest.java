/*
 * Posts a person's new gender, chosen by an administrator, as a JSON body and does not read the
 * reply, so the callback receives null on success. Set the gender, person id and token before
 * sending, because getPureJSON reads the fields only when the body is built.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An administrator changes a colleague's gender.
 */
public class SetGenderByManageRequest extends PureJSONRequest<Void> {
    private int gender;
    private String personId;
    private String token;

    public SetGenderByManageRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/setGenderByManager"), callback);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // An unset gender goes out as 0, the int default.
        json.put("gender", gender);
        // JSONObject.put with a null value removes the key, so an unset personId or token is left
        // out of the body rather than sent as null.
        json.put("personId", personId);
        json.put("token", token);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
