/*
 * The hire date is not a constructor argument; it arrives through setHireDate, and getPureJSON
 * reads whatever the field holds at the moment it is called, while parse yields null whatever the
 * response says.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's hire date.
 */
public class ChangeHireDateRequest extends PureJSONRequest<Void> {
    private String hireDate;

    public ChangeHireDateRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changeHireDate"), callback);
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If setHireDate was never called the field is null and JSONObject.put leaves the key out,
        // giving an empty object.
        json.put("hireDate", hireDate);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
