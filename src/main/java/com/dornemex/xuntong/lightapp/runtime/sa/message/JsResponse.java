/*
 * Collects the outcome of one JS bridge call and sends it back through CallbackDispatcher. A
 * response starts as success with errorCode 1. Callers set data or an error through succeed,
 * respond, fail or failAndDispatch. Every dispatch encodes the current success, error, errorCode
 * and data to JSON and sends it with the host, bridge name and request id set earlier. fail only
 * changes state; nothing is sent until dispatch or sendResult runs.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.message;

import android.util.Log;

import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

import org.json.JSONObject;

/**
 * JS消息响应
 *
 */

public class JsResponse {

    private static final String TAG = "b";

    private String error; //接口错误信息
    private JSONObject data;

    private boolean success;
    private int errorCode;

    private BaseJsOperation operation;
    private BridgeHost host;
    private String requestId;
    private String bridgeName;

    private boolean pending = false;

    private boolean autoNotify = true;

    public JsResponse(BridgeHost host) {
        // 初始化成功
        success = true;
        // errorCode starts at 1, the same value the failure paths set, so success is the field
        // that tells the outcomes apart.
        errorCode = 1;
        this.host = host;
    }

    private OperationListener listener;

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Static counterpart of encode that takes errorCode as a string, so it is written as a JSON
     * string rather than a number.
     */
    public static String buildResult(boolean success, String error, String errorCode, JSONObject data) {
        JSONObject json = new JSONObject();

        try {
            json.put("success", String.valueOf(success));
            json.put("error", error);
            json.put("errorCode", errorCode);
            json.put("data", data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return json.toString();
    }

    public void respond(JSONObject data) {
        succeed(data, false);
    }

    /**
     * Marks failure with errorCode 1 and sends at once; sync is passed straight to
     * CallbackDispatcher.
     */
    public void failAndDispatch(String error, boolean sync) {
        setSuccess(false);
        setError(error);
        setErrorCode(1);
        dispatch(sync);
    }

    public void succeed(JSONObject data, boolean sync) {
        setData(data);
        setSuccess(true);
        dispatch(sync);
    }

    /**
     * JS响应编码实现
     *
     * @return encoded result string
     */
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            // success is written as the string "true" or "false", not as a JSON boolean.
            json.put("success", String.valueOf(success));
            // JSONObject.put with a null value removes the key, so a null error or data is left
            // out of the output.
            json.put("error", error);
            json.put("errorCode", errorCode);
            json.put("data", data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Example: after fail("timeout"), with no data set, the result is
        // {"success":"false","error":"timeout","errorCode":1}.
        String result = json.toString();

        Log.d(TAG, "encode: " + result);
        return result;
    }

    public void sendResult() {
        dispatch(false);
    }

    public boolean isPending() {
        return pending;
    }

    public boolean getPending() {
        return pending;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void dispatch(boolean sync) {

        // The operation goes to the OperationListener only when autoNotify is on, a listener is
        // set and the operation also implements ActivityResultListener, which the cast needs.
        if (autoNotify && listener != null && operation instanceof ActivityResultListener) {
            listener.onResponded((ActivityResultListener) operation);
        }

        // requestId and bridgeName should be set before dispatch; otherwise they reach the
        // dispatcher as null.
        CallbackDispatcher.getInstance().sendMessage(host, bridgeName, requestId, encode(), sync);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Records failure without sending; a later dispatch or sendResult delivers it.
     */
    public void fail(String error) {
        success = false;
        errorCode = 1;
        this.error = error;
    }

    public void setAutoNotify(boolean autoNotify) {
        this.autoNotify = autoNotify;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Sends the failure through failAndDispatch with sync false.
     */
    public void failSilently(String error) {
        failAndDispatch(error, false);
    }

    public void setError(String error) {
        this.error = error;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setOperation(BaseJsOperation operation) {
        this.operation = operation;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

}
