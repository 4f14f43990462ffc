/*
 * Holds an HTTP request a page asks the app to make; each field has a plain getter and setter,
 * with no checks and no defaults beyond Java's own.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

import java.util.Map;

/**
 * Parameters of cloudoffice.request: an HTTP request a page makes through the app.
 */
public class RequestJsData implements IProguard {
    /**
     * HTTP verb as the page sent it; null when unset.
     */
    private String method;
    /**
     * False unless the page set it.
     */
    private boolean allowCache;
    private String serializer;
    private String url;
    /**
     * Header names to values; null when the page sent none.
     */
    private Map<String, String> headers;
    /**
     * Request body as a JSON object; null when absent.
     */
    private JSONObject data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isAllowCache() {
        return allowCache;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public String getSerializer() {
        return serializer;
    }

    public void setSerializer(String serializer) {
        this.serializer = serializer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
