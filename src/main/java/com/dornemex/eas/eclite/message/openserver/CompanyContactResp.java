/*
 * Decodes a response body by building a CompanyContact from its "data" object when one is present.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyContact;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * 解析返回的企业联系人信息
 */

public class CompanyContactResp extends NetResponse {

    public CompanyContact companyContact;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

        JSONObject data = json.optJSONObject("data");
        // optJSONObject yields null for a missing or non-object "data", so companyContact then
        // stays null.
        if (data != null) {
            companyContact = new CompanyContact(data);
        }
    }

}
