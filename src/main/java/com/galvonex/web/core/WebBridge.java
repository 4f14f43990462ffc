/*
 * Contract for a bridge that routes web page URLs, events, intents and activity results to native
 * operations, with callback and provider hooks for passing a bridge around.
 */
package com.galvonex.web.core;

import android.content.Context;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.request.IProguardKeeper;

/**
 * Hybrid Web app 代理接口
 * 用于Hybrid Web app在webview中注入JS Bridge
 */

public interface WebBridge extends ActivityResultListener {
    interface BridgeCallback {
        void accept(WebBridge bridge);
    }

    interface BridgeProvider {
        WebBridge getJsBridge();
    }

    /**
     * Returns the bridge, so calls to register and withArgs can be chained.
     */
    WebBridge register(Class<? extends BaseOperation> clazz, Object object);

    void dispatchIntent(Context context, Intent intent);

    void onEvent(JsEvent jsEvent, IProguardKeeper callback);

    void onEvent(String event, String param);

    boolean parse(String url);

    void release();

    WebBridge withArgs(Object... args);
}
