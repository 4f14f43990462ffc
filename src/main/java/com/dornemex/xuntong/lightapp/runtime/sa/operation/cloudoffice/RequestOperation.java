/*
 * Performs an HTTP request described by the page and returns the response through
 * CallbackDispatcher. parseData turns the raw JS argument into a RequestJsData. doRequest may
 * first answer from RequestJsDataCache, then completes the URL, picks a JSON-body or param-style
 * request, and sends it through NetworkManager. Every success is cached, and when allowCache is
 * set the fresh result arrives through triggerRefresh.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.RequestJsDataCache;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.RequestJsData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.request.JsJsonRequest;
import com.galvonex.request.JsRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOperation extends BaseOperation {

    // "get" maps to method code 0, anything else to 1
    private int parseMethod(String method) {
        switch (method) {
            case "get":
                return 0;
            case "post":
            default:
                return 1;
        }
    }

    @Override
    protected void execute(IProguard iProguard) {
        final RequestJsData requestJsData = (RequestJsData) iProguard;
        doRequest(requestJsData);
    }

    protected void doRequest(final RequestJsData requestJsData) {
        // A null request does nothing, so the page gets no callback.
        if (requestJsData == null) return;
        // A cached result, if present, is sent right away as the normal callback, and the network
        // request still goes out afterwards, with its answer delivered as a refresh.
        if (requestJsData.isAllowCache()) {
            String cacheData = RequestJsDataCache.getInstance().getCache(requestJsData);
            if (cacheData != null) {
                CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId, cacheData);
            }
        }

        String url = "";
        if (requestJsData.getUrl() != null) {
            url = requestJsData.getUrl();
            // Only URLs without a scheme are completed, so a relative path like "/api/x" goes
            // through UrlUtils.completeUrl, while a URL with an https scheme is kept unchanged.
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (TextUtils.isEmpty(uri.getScheme())) {
                    url = UrlUtils.completeUrl(url);
                }
            }
        } else {
            url = "";
        }

        Response.ResponseCallback<Object> callback = new Response.ResponseCallback<Object>() {
            @Override
            protected void onSuccess(Object result) {
                String data = buildResult(true, "", "1", result);
                if (requestJsData.isAllowCache()) {
                    CallbackDispatcher.getInstance().triggerRefresh(view, callbackId, data);
                } else {
                    CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                            data);
                }
                // The built result string is cached rather than the raw response, so a later cache
                // hit can be sent straight back as a callback.
                RequestJsDataCache.getInstance().putCache(requestJsData, data);
            }

            @Override
            protected void onError(NetworkException e) {
                CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                        buildResult(false, e.getErrorMessage(), "-1", null));
            }
        };
        Request request = null;
        // With serializer "json", the data object is sent as a JSON body. Any other serializer,
        // including the empty default, sends data as string params using the mapped method.
        if ("json".equals(requestJsData.getSerializer())) {
            JsJsonRequest jsJsonRequest = new JsJsonRequest(url, callback);
            request = jsJsonRequest;
            jsJsonRequest.setHeaders(requestJsData.getHeaders());
            if (requestJsData.getData() != null && !TextUtils.isEmpty(requestJsData.getData().toString())) {
                try {
                    // Reparsing the data's string form checks that it is a JSON object, and a
                    // parse error ends the call with a failure before any request is sent.
                    jsJsonRequest.setPureJSON(new JSONObject(requestJsData.getData().toString()).toString());
                } catch (JSONException e) {
                    CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                            buildResult(false, e.getMessage(), "-1", null));
                    return;
                }
            }
        } else {
            // An empty method string, which is parseRequest's default, falls to code 1, the same
            // as "post".
            JsRequest jsRequest = new JsRequest(parseMethod(requestJsData.getMethod()), url, callback);
            request = jsRequest;
            jsRequest.setHeaders(requestJsData.getHeaders());
            if (requestJsData.getData() != null) {
                try {
                    // Gson converts the data into a String-to-String map, and data that does not
                    // fit that shape becomes a failure callback with nothing sent.
                    jsRequest.setParams(GsonHolder.getNullSerializingGson().fromJson(requestJsData.getData().toString(), new TypeToken<Map<String, String>>() {
                    }.getType()));
                } catch (JsonSyntaxException e) {
                    CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                            buildResult(false, e.getMessage(), "-1", null));
                    return;
                }
            }
        }

        NetworkManager.getInstance().send(request);
    }


    @Override
    protected IProguard parseData(String jsData) throws IllegalArgumentException {
        return parseRequest(jsData);
    }

    /**
     * Absent fields fall back to method "", allowCache false, and serializer and url from
     * optString. A malformed JSON string is only logged and yields a RequestJsData with no fields
     * set.
     */
    protected RequestJsData parseRequest(String jsData) {
        RequestJsData requestJsData = null;
        try {
            requestJsData = new RequestJsData();
            JSONObject jsonObject = new JSONObject(jsData);
            requestJsData.setMethod(jsonObject.optString("method", ""));
            requestJsData.setAllowCache(jsonObject.optBoolean("allowCache", false));
            requestJsData.setSerializer(jsonObject.optString("serializer"));
            requestJsData.setUrl(jsonObject.optString("url"));
            JSONObject header = jsonObject.optJSONObject("headers");
            if (header != null) {
                Iterator<String> iterator = header.keys();
                Map<String, String> heads = new HashMap<String, String>();
                String key = "";
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // getString turns number or boolean header values into text, so 5 becomes "5".
                    heads.put(key, header.getString(key));
                }
                requestJsData.setHeaders(heads);
            }
            JSONObject data = jsonObject.optJSONObject("data");
            requestJsData.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJsData;
    }


}
