/*
 * Builds a JSON body for the moveCustom endpoint from eight customer fields filled in through
 * setters, and does not read the response. Callers construct it with a callback and set whichever
 * fields apply. The base PureJSONRequest then calls getPureJSON to serialize the fields. Because
 * parse returns null, the callback learns only whether the call succeeded or failed.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserRequest extends PureJSONRequest<Void> {

    private String  crmCompany ;     //string
    private String  crmType ;        //string
    private JSONArray customRemark;
    private String customerId;            //string
    private String customerPersonId;     //string
    private String customerUserOid;      //string
    private String customerUserid;       //string
    private JSONObject phones;

    public ChangeUserRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildApiUrl("openaccess/extcontact/moveCustom"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // org.json's put with a null value removes the key, so any field left unset is omitted
        // from the body rather than sent as JSON null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("crmCompany", crmCompany);
        jsonObject.put("crmType", crmType);
        // customRemark and phones are added as JSON structures, not strings, so they appear in the
        // body as a nested array and a nested object.
        jsonObject.put("customRemark", customRemark);
        jsonObject.put("customerId", customerId);
        jsonObject.put("customerPersonId", customerPersonId);
        jsonObject.put("customerUserOid", customerUserOid);
        jsonObject.put("customerUserid", customerUserid);
        jsonObject.put("phones", phones);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        // The response payload is not inspected, and null is the only value that fits the Void
        // result type.
        return null;
    }

    public void setCrmCompany(String crmCompany) {
        this.crmCompany = crmCompany;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    public void setCustomRemark(JSONArray customRemark) {
        this.customRemark = customRemark;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerPersonId(String customerPersonId) {
        this.customerPersonId = customerPersonId;
    }

    public void setCustomerUserOid(String customerUserOid) {
        this.customerUserOid = customerUserOid;
    }

    public void setCustomerUserid(String customerUserid) {
        this.customerUserid = customerUserid;
    }

    public void setPhones(JSONObject phones) {
        this.phones = phones;
    }
}
