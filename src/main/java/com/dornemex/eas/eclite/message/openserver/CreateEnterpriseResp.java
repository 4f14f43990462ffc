/*
 * Decodes the create-company reply. The enterprise id is read whenever a "data" object is present.
 * A CompanyContact is built from that same object only when the error code is one of the two
 * "enterprise already existed" codes.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * 创建企业返回的解析
 */

public class CreateEnterpriseResp extends NetResponse {
    //企业id
    public String eid;

    public CompanyContact companyContact;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        CompanyContact contact = null;
        // A missing key or a JSON null for "data" leaves both eid and companyContact unset.
        if (json.has("data") && !json.isNull("data")) {
            if (json.getJSONObject("data") != null) {
                JSONObject data = json.getJSONObject("data");
                this.eid = data.optString("eid");
                if (getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED || getErrorCode() == ExceptionCodeMessage.ERR_CODE_ENTERPRISE_EXISTED_YZJ) {
                    contact = new CompanyContact(data);
                    companyContact = contact;
                }
            }
        }
    }
}
