/*
 * Collects an external contact's id, CRM type, remark array, eid and picture id through separate
 * setters and posts them in one body, discarding the reply. JSONObject.put drops null values, so
 * only the fields that were set reach the server. Leaving a field unset therefore omits it rather
 * than sending null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves an external friend's remark, CRM type and business card picture.
 */
public class UpdateExtUserRequest extends PureJSONRequest<Void> {
    /**
     * Identifies the contact being updated. If it is unset, its key is left out of the body.
     */
    private String contactExtId;
    private String crmType;
    private JSONArray customRemark;
    private String eid;
    private String picId;

    public UpdateExtUserRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/updateExtUser"), callback);
    }

    public void setContactExtId(String contactExtId) {
        this.contactExtId = contactExtId;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    public void setCustomRemark(JSONArray customRemark) {
        this.customRemark = customRemark;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("contactExtId", contactExtId);
        json.put("crmType", crmType);
        // customRemark stays a JSON array inside the body, while the other four values go out as
        // strings.
        json.put("customRemark", customRemark);
        json.put("eid", eid);
        json.put("picId", picId);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
