/*
 * Collects the card fields through setters and posts them as one JSON object to
 * saveCustomCardInfo. The reply body is ignored, so success only tells the caller that the request
 * succeeded. The setters must run before the body is built, because getPureJSON reads the fields
 * at that moment.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 保存自定义名片信息: the company, department and job title shown on the current user's name card,
 * the card photo, and which of the user's companies the card speaks for.
 */
public class SaveCustomCardRequest extends PureJSONRequest<Void> {
    private String companyName;
    private String department;
    private String jobTitle;
    private String extEid;
    private String picId;
    private String selectEid;

    public SaveCustomCardRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/saveCustomCardInfo"), callback);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setExtEid(String extEid) {
        this.extEid = extEid;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setSelectEid(String selectEid) {
        this.selectEid = selectEid;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Like the other openaccess requests, it adds the fixed appkey and the EnvConfig signature
        // to the base headers.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so a field whose setter was never
        // called is left out of the body rather than sent as null.
        json.put("companyName", companyName);
        json.put("department", department);
        json.put("jobTitle", jobTitle);
        json.put("extEid", extEid);
        json.put("picId", picId);
        json.put("selectEid", selectEid);
        return json.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // Nothing is read from the reply; the callback receives null on success.
        return null;
    }
}
