/*
 * Posts one positiveDate field to the change-positive-date endpoint and discards the response. The
 * constructor leaves the date null, so setPositiveDate must run before the body is built.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户转正
 */

public class ChangePositiveDateRequest extends PureJSONRequest<Void> {
    /**
     * Stays null until setPositiveDate is called, and no format check is done here.
     */
    private String positiveDate;

    public ChangePositiveDateRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changePositiveDate"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If the date is still null, JSONObject.put with a null value removes the key, so the body
        // becomes {}.
        json.put("positiveDate", positiveDate);
        return json.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // Success always yields null because the reply is not read.
        return null;
    }

    public void setPositiveDate(String positiveDate) {
        this.positiveDate = positiveDate;
    }
}
