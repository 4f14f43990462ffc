/*
 * Sends the id of the protocol the user agreed to and ignores the reply, so the callback gets
 * null. Call setProtocolId before the body is built. Without an id the body is the empty object
 * "{}", because put drops null values.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the user agreed to the protocol.
 */
public class SetUserProtocolRequest extends PureJSONRequest<Void> {
    private String protocolId;

    public SetUserProtocolRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("gateway/openorg/protocol/agreeUserProtocol"), callback);
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("protocolId", protocolId);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
