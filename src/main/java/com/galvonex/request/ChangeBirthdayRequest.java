/*
 * Sends a birthday text and a lunar flag, fixed at construction, as a two-key JSON object; parse
 * discards the response text and always returns null, so the Void callback carries no data.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's birthday, solar or lunar.
 */
public class ChangeBirthdayRequest extends PureJSONRequest<Void> {
    private String birthday;
    private boolean isLunar;

    public ChangeBirthdayRequest(String birthday, boolean isLunar, Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changeBirthday"), callback);
        this.birthday = birthday;
        this.isLunar = isLunar;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // A null birthday is dropped by JSONObject.put rather than sent as null, while isLunar is
        // a primitive and so is always present.
        json.put("birthday", birthday);
        json.put("isLunar", isLunar);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
