/*
 * A network request that posts a JSON body and parses the reply with Gson into a given class. The
 * body comes from values added by addPostJsonParam, else from requestObject serialized by Gson,
 * else an empty object. Headers gain signing fields when setUseSign(true) is set. The setters
 * return this so they chain before post, which runs the request directly, or send, which enqueues
 * it.
 */
package com.galvonex.meeting.common.request;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectJsonRequest<T> extends PureJSONRequest<T> {
    private boolean useSign = false;
    private boolean enableNullModel = false;
    private Class<T> classOfT;
    /**
     * Serialized by Gson as the body only when no values were added through addPostJsonParam.
     */
    private Object requestObject;
    private JSONObject jsonObject;
    /**
     * When set, this replaces the superclass params in getParams.
     */
    private Map<String, String> methodParams;

    /**
     * With String.class as the target, parse returns the raw body, and a null body becomes the
     * empty string.
     */
    public static ObjectJsonRequest newEmptyRequest(String url, Response.ResponseCallback<String> callback, Object requestObject) {
        return new ObjectJsonRequest(url, callback, requestObject, String.class);
    }

    public static <T> ObjectJsonRequest<T> newRequest(String url, Response.ResponseCallback<T> callback, Class<T> classOfT, Object requestObject) {
        return new ObjectJsonRequest(url, callback, requestObject, classOfT);
    }

    public ObjectJsonRequest(String url, Response.ResponseCallback<T> callback) {
        super(url, callback);
    }

    public ObjectJsonRequest(String url, Response.ResponseCallback<T> callback, Object requestObject, Class<T> classOfT) {
        super(url, callback);
        this.requestObject = requestObject;
        this.classOfT = classOfT;
    }

    /**
     * Values accumulate in one lazily created JSONObject, which takes precedence over
     * requestObject in getPureJSON. A value org.json rejects, such as a NaN double, is logged and
     * skipped while the chain continues.
     */
    public ObjectJsonRequest<T> addPostJsonParam(String key,Object value){
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ObjectJsonRequest setUseSign(boolean useSign) {
        this.useSign = useSign;
        return this;
    }

    public ObjectJsonRequest setEnableNullModel(boolean enableNullModel) {
        this.enableNullModel = enableNullModel;
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Signing adds appkey and, when the runtime service is registered, a signature to the map
        // returned by the superclass.
        if (useSign) {
            Map<String, String> map = super.getHeaders();
            map.put("appkey", "eHVudG9uZw");
            IRuntimeService service = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
            if (null != service) {
                map.put("signature", service.headerSignature());
            }
            return map;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    protected T parse(String data) throws ParseException {
        // String and Object targets skip Gson and return the body as is, with null mapped to the
        // empty string.
        if (classOfT == String.class || classOfT == Object.class) {
            return data==null?(T) "":(T) data;
        }
        T obj;
        try {
            // An empty body or a null Gson result fails with ParseException unless enableNullModel
            // is set, in which case null is returned.
            if (TextUtils.isEmpty(data)) {
                if (!enableNullModel) {
                    throw new ParseException(new Throwable());
                }
                return null;
            }
            obj = GsonHolder.getDefaultGson().fromJson(data, classOfT);
            if (obj == null && !enableNullModel) {
                throw new ParseException(new Throwable());
            }
            return obj;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        if (methodParams != null) {
            return methodParams;
        }
        return super.getParams();
    }

    @Override
    public String getPureJSON() throws JSONException {
        if(jsonObject != null){
            return jsonObject.toString();
        }
        // With no body source at all, the request still sends an empty JSON object.
        if (requestObject == null) {
            return "{}";
        }
        return GsonHolder.getDefaultGson().toJson(requestObject);
    }

    /**
     * Hands the request to performRequest and returns its Response directly, whereas send passes
     * it to enqueue.
     */
    public Response<T> post() {
        return NetworkManager.getInstance().performRequest(this);
    }

    public String send() {
        return NetworkManager.getInstance().enqueue(this);
    }

    /**
     * Also calls setMethod(0), so the method changes together with the params that getParams
     * returns.
     */
    public void setMethodParams(Map<String, String> methodParams) {
        this.methodParams = methodParams;
        this.setMethod(0);
    }
}
