/*
 * Sends calls from Java into the page hosted by a BridgeHost: callback results, bridge messages
 * and named event triggers. A single lazily created instance is shared. Each method formats a
 * "javascript:" string with String.format, posts a Runnable to the host, evaluates the string
 * there and logs it. The data and callback id are inserted unquoted, so they must already be valid
 * JavaScript, such as JSON text or a number; a null data formats as the literal text null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.util.Log;
import android.webkit.ValueCallback;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.JsCallListener;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;

/**
 * Java执行JavaScript代码
 */
public class CallbackDispatcher {
    /**
     * Log tag shared by every log line in this class.
     */
    private final String TAG = "JavaCallJs";

    /**
     * volatile so that a thread reading this field outside the lock sees a fully constructed
     * instance, which the double-checked locking in getInstance depends on.
     */
    private static volatile CallbackDispatcher instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from creating two instances.
     */
    public static CallbackDispatcher getInstance() {
        if (null == instance) {
            synchronized (CallbackDispatcher.class) {
                if (null == instance) {
                    instance = new CallbackDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CallbackDispatcher() {
    }

    /**
     * 执行JS事件回调
     *
     * @param event Java触发JS的事件
     * @param data  传入数据，不能为null，为空设""
     */
    public void triggerEvent(final BridgeHost webView, final JsEvent event, final String data) {
        // event.toString() returns the constant's event text, not its name; for example
        // JsEvent.APPEAR with data "{}" becomes CloudHubJSBridge.trigger('appear',{});.
        triggerEventByName(webView, event.toString(), data);
    }

    /**
     * The event name is "refresh" followed by the callback id inside single quotes; for example
     * callbackId "12" and data "{}" give CloudHubJSBridge.trigger('refresh12',{});.
     */
    public void triggerRefresh(final BridgeHost webView, final String callbackId, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String call = String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", callbackId, data);
                // The evaluation result s is ignored and only logged, so callers get no feedback
                // from the page.
                webView.evaluateJs(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, "onReceiveValue:" + String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", callbackId, data));
                    }
                });
                Log.i(TAG, "call:" + String.format("javascript:CloudHubJSBridge.trigger('refresh%s',%s);", callbackId, data));
            }
        });
    }

    /**
     * Optional observer, read without synchronization. Only sendCallback and sendMessage notify
     * it, on the caller's thread and before the JavaScript is posted.
     */
    public JsCallListener listener;

    /**
     * Both values go in unquoted; for example callbackId "7" and data {"success":true} give
     * CloudHubJSBridge.callback(7,{"success":true});.
     */
    public void sendCallback(final BridgeHost webView, final String methodName, final String callbackId, final String data) {
        if (listener != null) {
            listener.onCallback(methodName, callbackId, data);
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String call = String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, data);
                webView.evaluateJs(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, "onReceiveValue:" + methodName + " | call:" + String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, data));
                    }
                });
                Log.i(TAG, "function:" + methodName + " | call:" + String.format("javascript:CloudHubJSBridge.callback(%s,%s);", callbackId, data));
            }
        });
    }

    /**
     * resultDismiss is printed as true or false; for example callbackId "3", data "{}" and true
     * give XuntongJSBridge.handleMessageFromXT(3,{},true).
     */
    public void sendMessage(final BridgeHost webView, final String methodName, final String callbackId, final String data, final boolean resultDismiss) {
        if (listener != null) {
            listener.onCallback(methodName, callbackId, data);
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String call = String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s,%s)", callbackId, data, resultDismiss);
                webView.evaluateJs(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, "onReceiveValue:" + methodName + " | call:" + String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s,%s)", callbackId, data, resultDismiss));
                    }
                });
                Log.i(TAG, "function:" + methodName + " | call:" + String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s,%s)", callbackId, data, resultDismiss));
            }
        });
    }

    public void triggerEventByName(final BridgeHost webView, String event, String data) {
        // Built on the caller's thread before posting, so the Runnable only carries the finished
        // string; the event name is quoted and the data is not.
        final String call = String.format("javascript:CloudHubJSBridge.trigger('%s',%s);", event, data);
        webView.post(new Runnable() {
            @Override
            public void run() {
                String callback = call;
                webView.evaluateJs(callback, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, "onReceiveValue:" + call);
                    }
                });
                Log.i(TAG, "call:" + call);
            }
        });
    }
}
