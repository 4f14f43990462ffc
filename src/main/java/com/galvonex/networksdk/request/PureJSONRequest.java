package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.Response;

import org.json.JSONException;

/**
 * A POST whose body is the JSON text getPureJSON() gives; the server's envelope is parsed by
 * Request.parseNetworkResponse and its data handed to parse(String).
 *
 * @param <T> 返回的结果类型
 */
public abstract class PureJSONRequest<T> extends Request<T> {
    private static final String APPLICATION_JSON = "application/json; charset=utf-8";

    public PureJSONRequest(String url, Response.ResponseCallback<T> listener) {
        super(1, url, listener);
    }

    /**
     * 请求体 JSON.
     */
    public abstract String getPureJSON() throws JSONException;

    public String getMediaType() {
        return APPLICATION_JSON;
    }
}
