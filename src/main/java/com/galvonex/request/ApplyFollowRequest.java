/*
 * Sends eid, oid and the customer id as a JSON body to the CRM apply-follow endpoint, and reads
 * the response data into a CrmApproval with Gson. setParams must run before the body is built;
 * with org.json, a field left null leaves its key out of the body altogether. Each call makes a
 * fresh Gson instance, with no shared state.
 */
package com.galvonex.request;

import com.galvonex.domain.CrmApproval;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies to follow a CRM customer; the result is the approval state.
 */
public class ApplyFollowRequest extends PureJSONRequest<CrmApproval> {
    private String eid;
    private String oid;
    private String customerId;

    public ApplyFollowRequest(Response.ResponseCallback<CrmApproval> callback) {
        super(UrlUtils.buildUrl("openapi/third/v1/crmcommon/customer/applyFollow"), callback);
    }

    public void setParams(String eid, String oid, String customerId) {
        this.eid = eid;
        this.oid = oid;
        this.customerId = customerId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("oid", oid);
        json.put("customerId", customerId);
        return json.toString();
    }

    @Override
    protected CrmApproval parse(String data) throws ParseException {
        try {
            // Empty data makes Gson return null rather than throw. Malformed JSON or a type
            // mismatch is rethrown as the request's ParseException.
            return new Gson().fromJson(data, CrmApproval.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
