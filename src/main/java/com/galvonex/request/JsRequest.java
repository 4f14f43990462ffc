package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.Collections;
import java.util.Map;

/**
 * A GET (0) or form POST (1) that a web page asks for through the JS bridge; the answer's body is
 * handed back as it is.
 */
public class JsRequest extends Request<Object> {
    private Map<String, String> headers;
    private Map<String, String> params;

    public JsRequest(int method, String url, Response.ResponseCallback<Object> callback) {
        super(method, url, callback);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> customHeader() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? Collections.<String, String>emptyMap() : params;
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
