/*
 * Asks for a share link for an external contact card. Nine setters fill the customer and CRM
 * fields, getPureJSON copies them into the request JSON, and parse maps the reply onto ShareInfo
 * with Gson. No setter is required, and any field left unset is simply absent from the JSON.
 */
package com.galvonex.request;

import com.galvonex.contact2.ShareInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link that shares an external contact's card to WeChat.
 */
public class GetShareWeixinLinkRequest extends PureJSONRequest<ShareInfo> {
    private String crmCompany;
    private String crmType;
    private String customRemark;
    private String customerId;
    private String customerPersonId;
    private String customerUserOid;
    private String customerUserid;
    private String extId;
    /**
     * This is held as a JSONObject, so the phones appear in the body as a nested object rather
     * than as escaped text. setPhones stores the object itself, so changes made to it before the
     * body is built show up in that body.
     */
    private JSONObject phones;

    public GetShareWeixinLinkRequest(Response.ResponseCallback<ShareInfo> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getShareWeixinLink"), callback);
    }

    public void setCrmCompany(String crmCompany) {
        this.crmCompany = crmCompany;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    public void setCustomRemark(String customRemark) {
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

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setPhones(JSONObject phones) {
        this.phones = phones;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("crmCompany", crmCompany);
        json.put("crmType", crmType);
        json.put("customRemark", customRemark);
        json.put("customerId", customerId);
        json.put("customerPersonId", customerPersonId);
        json.put("customerUserOid", customerUserOid);
        json.put("customerUserid", customerUserid);
        json.put("extId", extId);
        // Example: phones {"k":"123"} gives "phones":{"k":"123"} in the body, and a null phones
        // drops the key.
        json.put("phones", phones);
        return json.toString();
    }

    @Override
    protected ShareInfo parse(String data) throws ParseException {
        try {
            // Empty reply text gives null, and malformed JSON becomes a ParseException.
            return new Gson().fromJson(data, ShareInfo.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
