/*
 * Request subclass whose flags turn off the default header extras (openToken, payload,
 * Accept-Language, User-Agent) and ask for the raw body to be passed straight to parse. Callers
 * set a content type, a body string, headers and params. setContentType keeps the isJsonPost and
 * isOctetStreamPost flags in step with the chosen type, and getJsonData and getParams return empty
 * fallbacks when nothing was set.
 */
package com.galvonex.networksdk.request;

import android.text.TextUtils;

import com.galvonex.networksdk.network.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求的usecase对象.
 *
 * @param <T> 返回的结果类型
 */
public abstract class AbstractCleanRequest<T> extends Request<T> {
    public static final String APPLICATION_FORM = "application/x-www-form-urlencoded";
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private Map<String, String> mParams;
    protected Map<String, String> mHeader;

    /**
     * Defaults to JSON, but isJsonPost stays false until setContentType is called, because the
     * flags are only computed there.
     */
    private String mContentType = APPLICATION_JSON;
    protected String mData = "";
    protected boolean isJsonPost;
    protected boolean isOctetStreamPost;

    public AbstractCleanRequest(int method, Response.ResponseCallback<T> listener) {
        super(method, listener);
    }

    public AbstractCleanRequest(int method, String url, Response.ResponseCallback<T> listener) {
        super(method, url, listener);
    }

    @Override
    public Map<String, String> customHeader() {
        // Null when setHeader was never called; Request.getHeaders then builds its own map, which
        // stays empty here because the token and payload checks are switched off.
        return mHeader;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getJsonData() {
        // An empty or null mData yields the text of an empty JSON object, "{}".
        return TextUtils.isEmpty(mData) ? new JSONObject().toString() : mData;
    }

    @Override
    protected boolean handleRawResultData() {
        // True makes Request.parseNetworkResponse hand the whole body to parse without reading the
        // success, errorCode or data fields.
        return true;
    }

    @Override
    public boolean needAcceptLanguageInHeader() {
        return false;
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        return false;
    }

    @Override
    protected boolean needPayload() {
        return false;
    }

    @Override
    public boolean needUseAgentInHeader() {
        return false;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams == null ? Collections.emptyMap() : mParams;
    }

    public boolean isJsonPost() {
        return isJsonPost;
    }

    public boolean isOctetStreamPost() {
        return isOctetStreamPost;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
        // Both flags are recomputed on every call, so at most one is true; null or any type other
        // than these two constants clears both.
        isJsonPost = TextUtils.equals(APPLICATION_JSON, contentType);
        isOctetStreamPost = TextUtils.equals(APPLICATION_OCTET_STREAM, contentType);
    }

    public void setData(String data) {
        mData = data;
    }

    public void setHeader(Map<String, String> header) {
        mHeader = header;
    }

    public void setParams(JSONObject params) {
        if (params == null) {
            mParams = Collections.emptyMap();
        } else {
            // Each call builds a fresh map that replaces earlier params instead of merging; values
            // are read with optString, so numbers and nested objects become their string form.
            mParams = new HashMap<>(10);
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String value = params.optString(key);
                mParams.put(key, value);
            }
        }
    }
}
