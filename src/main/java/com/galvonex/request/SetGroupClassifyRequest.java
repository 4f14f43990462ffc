/*
 * Sends a group id string and an employee identifier to the group-classification endpoint, then
 * drops the reply and gives the callback null. Call setParam before the body is built, or both
 * keys are left out of it.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the given groups into the user's classification.
 */
public class SetGroupClassifyRequest extends PureJSONRequest<Void> {
    private String groupIds;
    private String empIdentifier;

    public SetGroupClassifyRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/setGroupClassify"), callback);
    }

    public void setParam(String groupIds, String empIdentifier) {
        this.groupIds = groupIds;
        this.empIdentifier = empIdentifier;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // groupIds is sent as one string, exactly as the caller gave it, with no splitting or
        // joining here.
        json.put("groupIds", groupIds);
        json.put("empIdentifier", empIdentifier);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
