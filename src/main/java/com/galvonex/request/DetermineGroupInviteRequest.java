/*
 * Builds the body for answering a request to add a user to a group. The constructor stores the
 * request id and the integer decision, getPureJSON serialises them, and parse hands back the raw
 * response text unchanged.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DetermineGroupInviteRequest extends PureJSONRequest<String> {

    private String requestId;

    private int determine;

    public DetermineGroupInviteRequest(
            String requestId, int determine, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/requestAddUser/determine"), callback);
        this.requestId = requestId;
        this.determine = determine;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestId", requestId);
        // determine goes out as a JSON number, not a string. A null requestId makes JSONObject.put
        // leave that key out.
        json.put("determine", determine);
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
