/*
 * Lists the members of one department. setOrgId and setCount fill the fields that getPureJSON
 * writes into the request JSON, and parse maps the reply onto PersonListResult with Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.PersonListResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members of a department: up to count persons (-1 for all) and the total.
 */
public class GetPersonByOrgId extends PureJSONRequest<PersonListResult> {
    private String orgId;
    private int count;

    public GetPersonByOrgId(Response.ResponseCallback<PersonListResult> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getPersonByOrgId"), callback);
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setCount(int count) {
        // count stays 0 when this is never called. That 0 is still sent, because an int is never
        // dropped the way a null string is.
        this.count = count;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orgId", orgId);
        json.put("count", count);
        return json.toString();
    }

    @Override
    protected PersonListResult parse(String data) throws ParseException {
        try {
            // Empty reply text yields null, and malformed JSON is rethrown as ParseException.
            return new Gson().fromJson(data, PersonListResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
