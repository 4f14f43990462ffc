/*
 * Decodes a company's details from the reply's data object into a CompanyContact with Gson;
 * company stays null when the reply carries no data object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.melvenix.android.domain.CompanyContact;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * A company's details.
 */
public class EnterpriseInfoResponse extends NetResponse {

    public CompanyContact company;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // Takes data.company when that key exists, otherwise treats the whole data object as
            // the company.
            company = new Gson().fromJson((data.has("company") ? data.optJSONObject("company") : data).toString(), CompanyContact.class);
        }
    }
}
