/*
 * Posts a JSON body holding one userId to the extcontact acceptExtUser endpoint and discards the
 * response body. It adds a fixed appkey header and a signature from EnvConfig. setUserId must be
 * called before sending, because getPureJSON reads the field when it builds the body.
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

/**
 * 见面加好友后, 同意接受对方信息
 */
public class AcceptExtUserRequest extends PureJSONRequest<Void> {
    /**
     * Null until setUserId is called; org.json drops a key put with a null value, so the body is
     * then {}.
     */
    private String userId;

    public AcceptExtUserRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/acceptExtUser"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        // Expects the base class to return a non-null, mutable map, which is extended in place.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        // Success carries no value; the callback learns only that the call succeeded.
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
