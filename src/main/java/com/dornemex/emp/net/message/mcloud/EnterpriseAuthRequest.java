/*
 * Sends the company certification form as one JSON body: the company's details, the legal person
 * and the applicant, and the ids of the ID card, licence and organisation-code pictures.
 * getJsonBody reads the public fields when the body is built, so they must be filled in before the
 * request goes out. getParams returns null, so nothing is sent as form parameters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Applies to have the company certified, with the licence and ID pictures already uploaded.
 */
public class EnterpriseAuthRequest extends NetRequest {

    public String companyName;
    public String orgName;
    public String address;
    public String industry;
    public String size;
    public String organCode;
    public String legalPersonName;
    public String applicantName;
    public String identification;
    public String idCardFileId;
    public String licenseFileId;
    public String orgCodeFileId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/enterprise/auth");
    }

    /**
     * Does the same as the no-argument constructor; every field starts null and is left out of the
     * body until it is set.
     */
    public static EnterpriseAuthRequest create() {
        return new EnterpriseAuthRequest();
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("companyName", companyName);
        json.put("orgName", orgName);
        json.put("address", address);
        json.put("industry", industry);
        json.put("size", size);
        json.put("organCode", organCode);
        json.put("legalPersonName", legalPersonName);
        json.put("applicantName", applicantName);
        json.put("identification", identification);
        // These fields hold file ids, not contents: each picture is uploaded first and its
        // returned id is put here.
        json.put("idCardFileId", idCardFileId);
        json.put("licenseFileId", licenseFileId);
        json.put("orgCodeFileId", orgCodeFileId);
        return json;
    }
}
