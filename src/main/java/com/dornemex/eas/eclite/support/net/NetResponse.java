/*
 * Holds one decoded server reply. decodeHeader parses the UTF-8 bytes as JSON and fills success,
 * error and errorCode. decode then stores the object and passes it to a subclass's decodeBody when
 * a non-empty "data" value is present. A failure outside the reply is recorded through
 * raiseException, which makes isOk false and makes a later decode throw. The static getters read
 * optional keys with zero or null defaults, and type and headers are only stored here for the
 * message-kind checks.
 */
package com.dornemex.eas.eclite.support.net;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.log.Logger;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public abstract class NetResponse {
    protected final String TAG = this.getClass().getSimpleName();

    private boolean isOpen = false;
    protected JSONObject json = null;
    public boolean success; // JSON对象中的success属性 true:业务上输出的数据是正确的数据; false:业务上输出的数据可能是不正确的数据
    protected String error = "";//JSON对象中的error属性 success == false时才输出该信息
    protected int errorCode;//JSON对象中的errorCode属性 success == false时才输出该信息
    protected int exceptionStatusCode;//无论是服务器取得的数据不可信，还是服务器通讯问题。此处记录异常时的状态码
    protected boolean exception;//客户端通讯异常(如数据提交超时等),如果值为true，进行提示
    protected String exceptionMsg;  //客户端异常信息

    public final static int CODE_SUCCESS = 0;//请求正常
    public final static int CODE_ERROR = 1;//请求异常
    public final static int CODE_CLIENT_ERROR = -1;//客户端构造错误消息

    private int type;
    private Headers headers;

    /**
     * Returns false when the key is absent or JSON null. optBoolean also yields false for a value
     * it cannot convert, so unlike the other getters this one does not throw on a wrong type.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key) throws Exception {
        boolean result = false;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.optBoolean(key);
        }
        return result;
    }

    /**
     * Returns 0 for an absent or null key, and a present value that getInt cannot convert throws a
     * JSONException. getDouble and getLong below follow the same pattern.
     */
    public static int getInt(JSONObject jsonObject, String key) throws Exception {
        int result = 0;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getInt(key);
        }
        return result;
    }

    public static double getDouble(JSONObject jsonObject, String key) throws Exception {
        double result = 0;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getDouble(key);
        }
        return result;
    }

    public static long getLong(JSONObject jsonObject, String key) throws Exception {
        long result = 0;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getLong(key);
        }
        return result;
    }

    /**
     * Returns null, not an empty string, for an absent or null key. getJSONArray below does the
     * same and throws if the value is not an array.
     */
    public static String getString(JSONObject jsonObject, String key) throws Exception {
        String result = null;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getString(key);
        }
        return result;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) throws Exception {
        JSONArray result = null;
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getJSONArray(key);
        }
        return result;
    }

    /**
     * A client-side exception wins over the server flag: after raiseException this is false even
     * if success is true.
     */
    public boolean isOk() {
        return !exception && success;
    }

    /**
     * A raised exception is reported before any parsing, with error (set to the raise message by
     * raiseException) appended to the text.
     */
    public void decode(byte[] data) throws Exception {
        if (isException()) {
            throw new MessageException(ResourceUtils.getString2(R.string.search_response_msg_error) + error);
        }
        JSONObject jsonObject = decodeHeader(data);
        if (jsonObject != null) {
            this.json = jsonObject;
            // isNull is also true when "data" is missing, so a reply like {"success":true} keeps
            // json set but skips decodeBody, leaving subclass fields at their defaults.
            if (jsonObject.isNull("data") || jsonObject.getString("data").equals("")) {
                return;
            }
            decodeBody(jsonObject);
        } else {
            // A null header result means the bytes could not be parsed as JSON.
            throw new MessageException(ResourceUtils.getString2(R.string.search_response_error) + error);
        }
    }

    protected abstract void decodeBody(JSONObject data) throws Exception;

    /**
     * Every Throwable here (bad JSON, unsupported encoding) is logged and swallowed, so callers
     * only see null, and success, error and errorCode keep their previous values when parsing
     * fails.
     */
    public JSONObject decodeHeader(byte[] data) throws Exception {
        JSONObject jsonObject = null;
        try {
            String s = new String(data, "UTF-8");
            Logger.i("HttpRemoter", "返回消息(" + this.getClass().getSimpleName() + "):" + s);
            jsonObject = new JSONObject(s);
            success = jsonObject.optBoolean("success");
            error = jsonObject.optString("error");//如果需要对解析出来的JSONObject字段做解析，在decodeBody中做，或者重写decode()方法，在decode()方法中做。
            errorCode = jsonObject.optInt("errorCode");
            // Makes error non-blank whenever success is false; for example, {"success":false} gets
            // the generic resource message.
            if (!success && StringUtils2.isBlank(error)) {
                error = ResourceUtils.getString2(R.string.search_response_error);
            }
            return jsonObject;
        } catch (Throwable e) {
            Logger.i("HttpRemoter", "返回消息(" + this.getClass().getSimpleName() + "):" + e.getMessage());
        }
        return jsonObject;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Headers getHeaders() {
        return this.headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    /*
     * 如果此方法返回true，那么标识消息是服务器端的编解码问题，需要采取相应的措施
     */
    public boolean isEMPServerMessage() {
        // type defaults to 0 (CODE_SUCCESS), so a response whose type was never set counts as a
        // server message here.
        return ((getType() == CODE_SUCCESS) || (getType() == CODE_ERROR));
    }

    /**
     * <p>返回客户端构造的消息</p>
     */
    public boolean isFakeMessage() {
        return (getType() == CODE_CLIENT_ERROR);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * <p>在上层通讯的时候抛出异常.</p>
     *
     * @param msg 抛出异常参数
     */
    public void raiseException(String msg) {
        // An errorCode of -1 keeps isSessionTimeout false for client-side failures.
        this.errorCode = -1;
        this.error = msg;
        exception = true;
        this.exceptionMsg = msg;
    }

    public OperationResult validate() {
        // Always SUCCESS here; no check is made on the decoded data.
        return OperationResult.SUCCESS;
    }

    public boolean isSessionTimeout() {
        // Example: success false with errorCode 2 returns true; after raiseException errorCode is
        // -1, so it returns false.
        return !isOk() && errorCode == 2;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getExceptionStatusCode() {
        return exceptionStatusCode;
    }

    public void setExceptionStatusCode(int exceptionStatusCode) {
        this.exceptionStatusCode = exceptionStatusCode;
    }

    public boolean isServerEndPointMissing() {
        // 404 is the HTTP Not Found status, and exceptionStatusCode is only set through its setter
        // in this class.
        return exceptionStatusCode == 404;
    }

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
