/*
 * Asks the server for the partner count with an empty JSON object and reads the reply text as a
 * decimal int.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number of the company's partners.
 */
public class GetPartnerNumRequest extends PureJSONRequest<Integer> {

    public GetPartnerNumRequest(Response.ResponseCallback<Integer> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getPartnerNum"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected Integer parse(String data) throws ParseException {
        try {
            // trim drops surrounding whitespace, so a padded reply like " 42 " gives 42. Text such
            // as "4.0", or a number beyond the int range, throws NumberFormatException, which is
            // reported as ParseException.
            return Integer.valueOf(data.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(e);
        }
    }
}
