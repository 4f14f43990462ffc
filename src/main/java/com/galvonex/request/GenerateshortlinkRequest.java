/*
 * One setter feeds the single url key of the JSON body, and parse returns the response text
 * unchanged as the short link, so any wrapping the server adds reaches the caller as it is.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a short link for a URL; the result is the short link.
 */
public class GenerateshortlinkRequest extends PureJSONRequest<String> {
    private String url;

    public GenerateshortlinkRequest(Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/generateShortLink"), callback);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // A null url omits the key and sends {}.
        json.put("url", url);
        return json.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
