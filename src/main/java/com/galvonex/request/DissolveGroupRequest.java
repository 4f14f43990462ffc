/*
 * Posts a group id to dissolve that group. The id is supplied through setParam after construction,
 * and the response body is discarded.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DissolveGroupRequest extends PureJSONRequest<Void> {

    private String groupId;

    public DissolveGroupRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/dissolveGroup"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If setParam was never called, groupId is null and JSONObject.put omits the key, so the
        // body is just {}.
        json.put("groupId", groupId);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }

    public void setParam(String groupId) {
        this.groupId = groupId;
    }
}
