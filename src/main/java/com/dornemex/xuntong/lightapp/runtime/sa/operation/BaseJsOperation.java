/*
 * Base class for JS-bridge operations. Call setView and setListener before execute, because
 * execute builds a JsResponse that takes the view and listener at that moment. execute parses the
 * JSON into a BridgeRequest and calls the subclass's handle. Unless handle left the response
 * pending, execute then dispatches the encoded response through CallbackDispatcher. An operation
 * that also implements ActivityResultListener is registered with the listener before handle runs.
 * It is removed only when the response is not pending at the end. findArg, runOnUiThread and
 * postDelayed are helpers for subclasses.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationConfig;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

/**
 * js 调用原生方法，响应
 */

public abstract class BaseJsOperation {

    protected Activity mActivity;

    //宿主视图
    private BridgeHost view;

    private OperationListener listener;

    protected JsResponse response;

    /**
     * The constructor's varargs, searched in order by findArg.
     */
    private Object[] extraArgs;
    private OperationConfig config;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread calls execute.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    protected BridgeRequest request;

    public BaseJsOperation(Activity activity, Object... args) {
        mActivity = activity;
        extraArgs = args;
    }

    /**
     * @param json       请求参数的json格式
     * @param bridgeName 桥接方法名
     * @param requestId  请求id
     */
    public void execute(String json, final String bridgeName, final String requestId) {

        // Each call builds a fresh response, and subclasses reach it through this field.
        response = new JsResponse(view);
        response.setRequestId(requestId);
        response.setListener(listener);
        response.setOperation(BaseJsOperation.this);
        response.setBridgeName(bridgeName);

        request = new BridgeRequest();
        try {
            // A parse failure is reported through the response and returns before handle, so no
            // activity-result listener is added in that case.
            request.parse(json);
        } catch (Exception e) {
            response.fail(e.getMessage());
            response.sendResult();
            return;
        }

        // Registration needs both: the operation implements ActivityResultListener and a listener
        // has been set.
        boolean needListener = this instanceof ActivityResultListener;
        if (needListener && listener != null) {
            listener.addActivityResultListener((ActivityResultListener) BaseJsOperation.this);
        }

        boolean failed = false;
        try {
            handle(request, response);
        } catch (IllegalArgumentException e) {
            // Only logged; the finally block still dispatches the response if it is not pending.
            Log.e("BaseJsOperation", "dispose " + e.getMessage());
        } catch (Exception e) {
            String error = e.getMessage();
            // Other exceptions dispatch a failure with error code "1", and the finally block does
            // not dispatch the response again.
            failed = true;
            // This failure reply uses success false and errorCode "1" and is addressed with the
            // requestId argument.
            CallbackDispatcher.getInstance().sendMessage(view, bridgeName, requestId, JsResponse.buildResult(false, error, "1", null), true);
        } finally {
            // A pending response keeps any activity-result registration, and nothing is sent here.
            if (!response.isPending()) {
                if (listener != null && needListener) {
                    listener.removeActivityResultListener((ActivityResultListener) BaseJsOperation.this);
                }

                // Skipped after the catch above has already sent a failure, so only one reply goes
                // out.
                if (!failed) {
                    // The normal reply is addressed with the request's callback id and carries the
                    // response as encoded at this moment.
                    CallbackDispatcher.getInstance().sendMessage(view, bridgeName, request.getCallbackId(), response.encode(), false);
                }
            }
        }
    }


    /**
     * 根据类型在构造参数和Activity中查找对象，找不到时返回null
     *
     * @param type 类型
     * @param <T>  类型
     */
    public <T> T findArg(Class type) throws IllegalArgumentException {
        // Arguments are checked first and the first match wins. The activity is tried only when no
        // argument matches and extraArgs isn't null. For example, args ("a", 5) with type Integer
        // return 5.
        if (extraArgs != null && type != null) {
            for (Object obj : extraArgs) {
                if (obj != null && type.isInstance(obj)) {
                    // The cast is unchecked, so a T that doesn't match type fails with
                    // ClassCastException at the caller.
                    return (T) obj;
                }
            }
            if (mActivity != null && type.isInstance(mActivity)) {
                return (T) mActivity;
            }
        }
        return null;
    }


    public abstract void handle(BridgeRequest request, JsResponse response) throws Exception;

    /**
     * 设置监听
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * 设置配置数据
     *
     * @param config 配置数据
     */
    public void setConfig(OperationConfig config) {
        this.config = config;
    }

    public BridgeHost getView() {
        return view;
    }

    public OperationListener getListener() {
        return listener;
    }

    public OperationConfig getConfig() {
        return config;
    }

    protected void postDelayed(Runnable runnable, long delay) {
        // Runs on the UI thread after delay milliseconds.
        mUiHandler.postDelayed(runnable, delay);
    }

    protected void runOnUiThread(Runnable runnable) {
        // Always posts, even from the UI thread, so the runnable runs after the current call, for
        // example after execute returns.
        mUiHandler.post(runnable);
    }

    public void setView(BridgeHost view) {
        this.view = view;
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        T result = null;
        try {
            // Malformed JSON is logged and yields null instead of propagating JsonSyntaxException.
            Gson gson = GsonHolder.getNullSerializingGson();
            result = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            Log.e("BaseJsOperation", "解析参数异常");
        }

        return result;
    }
}
