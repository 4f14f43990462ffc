package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

/**
 * Posts a ready JSON body to a server path; the result is the envelope's data as text. A null
 * body is sent as "{}".
 */
public class JSONRequest extends PureJSONRequest<String> {
    private final String body;

    public JSONRequest(String path, String body, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl(path), callback);
        this.body = body;
    }

    @Override
    public String getPureJSON() {
        return body == null ? new JSONObject().toString() : body;
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
