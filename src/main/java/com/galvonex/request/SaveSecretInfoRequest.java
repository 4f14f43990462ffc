/*
 * Saves a set of hiding and visibility settings for an organization. Eight setters fill string
 * fields, and getPureJSON copies all of them into one JSON object. getHeaders adds the same fixed
 * appkey and environment signature as the other signed requests. parse returns null, so callers
 * learn only success or failure through the callback.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSecretInfoRequest extends PureJSONRequest<Void> {
    private String eid;
    private String orgId;
    private String orgName;
    private String adminUserId;
    /**
     * hidetype/hidePerson and visitype/visiPerson pair a type with a person value; these spellings
     * match the JSON keys below and are sent as written.
     */
    private String hidetype;
    private String hidePerson;
    private String visitype;
    private String visiPerson;


    public SaveSecretInfoRequest(Response.ResponseCallback<Void> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/newrest/saveSecretInfo"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the map returned by the base class, so the base headers are kept alongside
        // appkey and signature.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Any field left null is removed from the body by org.json, so the server sees only the
        // fields whose setters were called with a value.
        json.put("eid", eid);
        json.put("orgId", orgId);
        json.put("orgName", orgName);
        json.put("adminUserId", adminUserId);
        json.put("hidetype", hidetype);
        json.put("hidePerson", hidePerson);
        json.put("visitype", visitype);
        json.put("visiPerson", visiPerson);
        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }

    public void setHidePerson(String hidePerson) {
        this.hidePerson = hidePerson;
    }

    public void setHidetype(String hidetype) {
        this.hidetype = hidetype;
    }

    public void setVisitype(String visitype) {
        this.visitype = visitype;
    }

    public void setVisiPerson(String visiPerson) {
        this.visiPerson = visiPerson;
    }
}
