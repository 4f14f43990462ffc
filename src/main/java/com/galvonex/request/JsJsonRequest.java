package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON POST that a web page asks for through the JS bridge: the page's URL, headers and body;
 * the answer's body is handed back as it is.
 */
public class JsJsonRequest extends PureJSONRequest<Object> {
    private Map<String, String> headers;
    private String pureJSON;

    public JsJsonRequest(String url, Response.ResponseCallback<Object> callback) {
        super(url, callback);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setPureJSON(String pureJSON) {
        this.pureJSON = pureJSON;
    }

    @Override
    public Map<String, String> customHeader() {
        return headers;
    }

    @Override
    public String getPureJSON() {
        return pureJSON == null ? new JSONObject().toString() : pureJSON;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected Object parse(String response) throws ParseException {
        return response;
    }
}
