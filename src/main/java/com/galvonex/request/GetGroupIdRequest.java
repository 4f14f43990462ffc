/*
 * Collects eight values before sending, each through its own setter. getPureJSON writes every one
 * under a key of the same spelling, and parse maps the reply to GroupIdResult with Gson. Setters
 * can be called in any order, and only the last value given to each is sent.
 */
package com.galvonex.request;

import com.galvonex.domain.GroupIdResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat group of a department, created when it has none.
 */
public class GetGroupIdRequest extends PureJSONRequest<GroupIdResult> {
    private String orgId;
    private String eid;
    private String orgName;
    private String adminUserId;
    /**
     * The hide and visibility fields are all strings, so lists or flags must already be encoded as
     * text by the caller; this class passes them through unchanged.
     */
    private String hidePerson;
    private String hidetype;
    private String visiPerson;
    private String visitype;

    public GetGroupIdRequest(Response.ResponseCallback<GroupIdResult> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getDeptGroupId"), callback);
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setEid(String eid) {
        this.eid = eid;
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

    public void setVisiPerson(String visiPerson) {
        this.visiPerson = visiPerson;
    }

    public void setVisitype(String visitype) {
        this.visitype = visitype;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Any setter left uncalled leaves its field null, and JSONObject.put then omits that key,
        // so the server sees fewer than eight keys.
        json.put("orgId", orgId);
        json.put("eid", eid);
        json.put("orgName", orgName);
        json.put("adminUserId", adminUserId);
        json.put("hidePerson", hidePerson);
        json.put("hidetype", hidetype);
        json.put("visiPerson", visiPerson);
        json.put("visitype", visitype);
        return json.toString();
    }

    @Override
    protected GroupIdResult parse(String data) throws ParseException {
        try {
            // An empty reply yields null rather than an error.
            return new Gson().fromJson(data, GroupIdResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
