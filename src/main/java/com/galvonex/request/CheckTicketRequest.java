/*
 * Takes the five signature inputs through separate setters, called in any order, and writes them
 * as string values under the same key names when getPureJSON runs. parse does no decoding: the raw
 * response text is the result, left for the caller to interpret.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a web app's signed ticket for a URL; the result is the server's answer as text.
 */
public class CheckTicketRequest extends PureJSONRequest<String> {
    private String appid;
    private String noncestr;
    private String signature;
    /**
     * Kept as text, so whatever string form the caller passes is sent unchanged rather than as a
     * JSON number.
     */
    private String timestamp;
    private String url;

    public CheckTicketRequest(Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openapi/v1/ticket/check.json"), callback);
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appid", appid);
        json.put("noncestr", noncestr);
        json.put("signature", signature);
        json.put("timestamp", timestamp);
        json.put("url", url);
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        // An empty or non-JSON reply is passed on as it is, and no ParseException is thrown here.
        return data;
    }
}
