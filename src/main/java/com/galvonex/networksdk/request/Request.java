/*
 * Generic base for one HTTP call whose response is parsed into T. It holds the method code, URL,
 * tag, callback and a time setting, and builds default headers from NetworkConfig unless
 * customHeader supplies a map. parseNetworkResponse either passes the raw body to parse or reads a
 * JSON envelope with success, errorCode, error or errorMessage, and data; it throws
 * ServerException on failure and feeds data to parse on success. Results reach the caller through
 * deliverResponse or deliverError, which pass the tag along until finish drops the callback.
 */
package com.galvonex.networksdk.request;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.okhttp.StringUtil2;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 网络请求对象.
 *
 * @param <T> 返回的结果类型
 */
public abstract class Request<T> implements Serializable {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * Stays -1 until parseNetworkResponse copies the real code from the RawResponse.
     */
    protected int statusCode = -1; // 返回状态码

    protected Map<String, String> resHeader; // 返回的响应头

    public enum TimeMaster {
        /**
         * Each constant carries a number exposed through getValue and the public value field;
         * every request starts at SHORT until setTimeMaster changes it.
         */
        SHORT(10), MEDIUM(30), LONG(60);

        public int value;

        TimeMaster(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    private boolean mCanceled;

    // 请求方式
    private int mMethod;

    // 结果返回回调
    private Response.ResponseCallback<T> mListener;

    // 请求地址
    private String mUrl;
    // 请求的Tag
    private Object mTag;

    private String requestId;

    private TimeMaster timeMaster = TimeMaster.SHORT;

    public Request(int method, Response.ResponseCallback<T> listener) {
        mMethod = method;
        mListener = listener;
        // A subclass using this constructor must override initUrl or construction throws
        // IllegalArgumentException; the override runs before the subclass's own fields are
        // initialised.
        mUrl = initUrl();
    }

    public Request(int method, String url, Response.ResponseCallback<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    /**
     * 方便调用者取消请求
     */
    public void cancel() {
        // Only sets the flag returned by isCanceled; deliverResponse and deliverError do not check
        // it.
        mCanceled = true;
    }

    /**
     * 自定义 http 请求头
     */
    public Map<String, String> customHeader(){
        return null;
    }

    /**
     * 交付错误结果
     */
    public void deliverError(NetworkException error) {
        // Does nothing after finish, or when the request was built with a null callback.
        if (mListener != null) {
            mListener.onError(mTag, error);
        }
    }

    /**
     * 交付结果值.
     *
     * @param response 返回的结果
     */
    public void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onSuccess(mTag, response);
        }
    }

    /**
     * 手动释放监听
     */
    public void finish() {
        // Clearing the callback turns later deliverResponse and deliverError calls into no-ops.
        mListener = null;
    }

    /**
     * 在Subclass中重写此方法，用以指定header参数给server.
     *
     * @return Header 参数
     */
    public Map<String, String> getHeaders() {
        // A non-null custom map is returned as is and replaces every default; customHeader is
        // called twice, so an override should return the same map both times.
        if (customHeader() != null) {
            // 使用自定义 header
            return customHeader();
        }

        // 否则创建默认 header
        Map<String, String> headers = new HashMap<>();

        if (needOpenTokenInHeader()) {
            String openToken = NetworkConfig.getInstance().getOpenToken();
            if (openToken != null && !openToken.isEmpty()) {
                headers.put("openToken", openToken);
            }
        }

        if (needPayload()) {
            String eid = NetworkConfig.getInstance().getEid();
            String uid = NetworkConfig.getInstance().getUserId();
            if (!TextUtils.isEmpty(eid) && !TextUtils.isEmpty(uid)) {
                // For example, eid "e1" and uid "u9" give the value "e:e1;u:u9"; if either is
                // empty, the header is left out.
                headers.put("X-YZJ-Payload", String.format("e:%s;u:%s", eid, uid));
            }
        }

        return headers;
    }

    /**
     * 返回请求方式.
     */
    public int getMethod() {
        return mMethod;
    }

    /**
     * 在Subclass中重写此方法，用以指定请求参数给server.默认是不加POST参数的
     *
     * @return 参数值
     */
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    public TimeMaster getTimeMaster() {
        return timeMaster;
    }

    /**
     * 返回网络请求url.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 标记是否处理HTTP请求回来的原始数据，子类可重写
     *
     * @return 是否根据JSON解析返回还是处理原始的数据
     */
    protected boolean handleRawResultData() {
        return false;
    }

    /**
     * 初始化URL<br>
     * 二选一，如果用<code>getUrl()</code>构造时，url不应该为{@literal null}
     */
    protected String initUrl() {
		throw new IllegalArgumentException("initUrl method must be override by subclass!");
	}

    /**
     * 检测请求是否取消
     *
     * @return boolean
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 在Subclass中重写此方法，指定是否需要在 Header 中加上 Accept-Language
     */
    public boolean needAcceptLanguageInHeader() {
        return true;
    }

    /**
     * 在Subclass中重写此方法，指定是否需要在 Header 中加上 openToken
     */
    protected boolean needOpenTokenInHeader() {
        return true;
    }

    /**
     * 是否需要加 payload 的 header
     */
    protected boolean needPayload() {
        return true;
    }

    /**
     * 判断是否需要在 请求 Header 中加 User-Agent
     */
    public boolean needUseAgentInHeader() {
        return true;
    }

    /**
     * 解析从网络过来的结果.
     *
     * @param response 从网络返回的报文的body部分
     * @return T 解析为正常值时返回的类型.
     */
    protected abstract T parse(String response) throws ParseException;

    /**
     * 解析其他数据（默认不处理）
     */
    protected void parseExtras(String jsonRes) throws ParseException {
    }

    /**
     * 解析从网络返回的结果.
     *
     * @param response 从网络返回的Http报文结果
     * @return Response实例 如果解析正常 <code>Response.isSuccess()</code>返回true 否则返回 false.
     */
    public Response<T> parseNetworkResponse(RawResponse response) {
        Logger.i(TAG, "请求成功，开始解析结果");
        try {
            statusCode = response.getStatusCode();
            resHeader = response.getHeaders();

            // The body is decoded as UTF-8 whatever charset the response headers name, and the
            // whole decoded text is logged.
            final String resultString = new String(response.getData(), "UTF-8");
            Logger.i(TAG, getUrl() + " 请求结果，string result：" + resultString);

            // 调用额外解析方法，此处无处理
            parseExtras(resultString);

            if (handleRawResultData()) {
                // In raw mode the envelope is never read, so only parse decides success or
                // failure.
                T result = parse(resultString);
                return Response.success(result);
            }

            JSONObject jsonObject = new JSONObject(resultString);
            // getBoolean throws JSONException when success is missing or cannot be read as a
            // boolean; the generic catch turns that into a NetworkException.
            boolean success = jsonObject.getBoolean("success");

            // errorCode 可能是 int 也可以是 string
            int errorCode = 0; // 默认为0
            Object errorCodeObj = jsonObject.opt("errorCode");
            // An empty string or JSON null errorCode keeps the default 0; any other value, such as
            // "401" or 401, goes through Integer.valueOf, so a non-numeric code throws
            // NumberFormatException.
            if (errorCodeObj != null && errorCodeObj != JSONObject.NULL && (errorCodeObj instanceof String && !((String) errorCodeObj).isEmpty() || !(errorCodeObj instanceof String))) {
                errorCode = Integer.valueOf(errorCodeObj.toString());
            }
            String errorMsg = null;
            // error takes priority over errorMessage when both keys are present.
            if (jsonObject.has("error")) {
                errorMsg = jsonObject.getString("error");
            } else if (jsonObject.has("errorMessage")) {
                errorMsg = jsonObject.getString("errorMessage");
            }

            // A failed call that carries no message gets a fallback text from the app resources.
            if (!success && StringUtil2.isEmptyOrNull(errorMsg)) {
                errorMsg = ResourceUtils.getString(R.string.ext_265);
            }

            // A missing or JSON null data becomes an empty string; objects and arrays are passed
            // on as their JSON text.
            String data = jsonObject.isNull("data") ? "" : jsonObject.optString("data");

            if (!success) {
                // The data field travels with the exception, so callers can read it together with
                // errorCode and errorMsg.
                throw new ServerException(errorCode, errorMsg, data);
            }

            T result = null;// 解析对象
            // On success parse receives only the data field, not the whole envelope.
            result = parse(data);
            Logger.i(TAG, "解析结果成功：" + (result == null ? "Void" : result.getClass().getSimpleName()));
            return Response.success(result);
        } catch (ParseException e) {
            Logger.e(TAG, "解析结果失败：", e);
            return Response.error(e);
        } catch (ServerException e) {
            Logger.e(TAG, "服务端返回失败：errorCode=" + e.getErrorCode() + "errorMsg=" + e.getErrorMessage());
            return Response.error(e);
        } catch (Exception e) {
            // 如返回为 xml 或 String 类型 null 错误类型可能是 IOException 或 JSONException
            Logger.e(TAG, "处理数据失败：", e);
            return Response.error(new NetworkException(e));
        }
    }

    public String requestId() {
        // Creates a random UUID on the first call and returns that same id afterwards, unless
        // setRequestId replaces it.
        if (requestId == null) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    /**
     * 设置请求方式
     * @param method 请求方式
     */
    public void setMethod(int method) {
        this.mMethod = method;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setTimeMaster(TimeMaster timeMaster) {
        this.timeMaster = timeMaster;
    }
}
