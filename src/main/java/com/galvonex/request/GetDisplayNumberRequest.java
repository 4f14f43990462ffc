/*
 * Fetches the display phone numbers of the smart-call service, using an empty JSON object as the
 * body. The reply is an object keyed by company name whose values are arrays of objects with a
 * number field, and parse turns each key into one CompanyDisplayNumber.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.CompanyDisplayNumber;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDisplayNumberRequest extends PureJSONRequest<GetDisplayNumberRequest.DisplayNumberResult> {

    public GetDisplayNumberRequest(Response.Listener<DisplayNumberResult> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/smartcall/app/getDisplayNumber"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jobj = new JSONObject();
        return jobj.toString();
    }

    @Override
    protected DisplayNumberResult parse(String response) throws ParseException {
        // A null or empty response gives null instead of an empty result.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        DisplayNumberResult result = new DisplayNumberResult();
        result.companies = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // For example, {"A":[{"number":"1"},{"number":"2"}]} yields one company A with phones
            // 1 and 2. A value that is not an array, or an element that is not an object, throws
            // and fails the whole parse as a ParseException; an element without a number adds an
            // empty string.
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                CompanyDisplayNumber comp = new CompanyDisplayNumber();
                comp.companyName = (String) keys.next();
                JSONArray arr = json.getJSONArray(comp.companyName);
                for (int i = 0; i < arr.length(); i++) {
                    comp.phones.add(arr.getJSONObject(i).optString("number"));
                }
                result.companies.add(comp);
            }

            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * This is an inner non-static class, so each instance holds a reference to the request that
     * created it.
     */
    public class DisplayNumberResult {
        public List<CompanyDisplayNumber> companies;
    }
}
