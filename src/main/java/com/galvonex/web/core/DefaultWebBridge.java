/*
 * Connects a hosted web page to native operations. The constructor builds a worker pool and a
 * JsCallJava dispatcher and registers the plugin operations. parse then routes each URL the page
 * loads to the cloudhub handler or the xuntong handler. Each dispatch also carries the services
 * registered per operation class, the shared result listener and intent config, and the extra
 * arguments given to withArgs. release shuts down the listener, the config and the pool, so it
 * belongs at the end of the bridge's life.
 */
package com.galvonex.web.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.OperationRegistry;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJava;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeRegistry;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationConfig;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.log.Logger;
import com.galvonex.request.IProguardKeeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A default BridgeHost implemented bridge
 */

public class DefaultWebBridge implements WebBridge {
    private static final String TAG = "c";

    private Activity activity;
    private BridgeHost webView;
    /**
     * Wrapped in a synchronized map so that reads and writes from different threads are
     * serialized; registering the same class twice keeps the later object.
     */
    private Map<Class<? extends BaseOperation>, Object> serviceMap = Collections.synchronizedMap(new HashMap<Class<? extends BaseOperation>, Object>());
    private ThreadPoolExecutor executor;
    private JsCallJava jsDispatcher;
    private OperationListener resultHandler = new OperationListener();
    private OperationConfig intentHandler = new OperationConfig();
    private List<Object> extraArgs = new ArrayList<>();
    /**
     * Array form of extraArgs; getArgs rebuilds it only after withArgs has set argsDirty.
     */
    private Object[] cachedArgs;
    private boolean argsDirty = true;

    public DefaultWebBridge(Activity activity, BridgeHost webView) {
        this.activity = activity;
        this.webView = webView;
        initJsRuntime();
    }

    private void initJsRuntime() {
        // The pool keeps one core thread and starts extra threads only once 128 tasks are queued.
        // It grows up to twice the processor count plus one (9 on a 4-core device), and idle extra
        // threads exit after 60 seconds. Tasks beyond that are rejected.
        executor = new ThreadPoolExecutor(1,
                Runtime.getRuntime().availableProcessors() * 2 + 1,
                60, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(128),
                new ThreadFactory() {
                    private final AtomicInteger integer = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "WebViewThreadPool#" + integer.getAndIncrement());
                    }
                });

        jsDispatcher = new JsCallJava(executor, OperationRegistry.getOperationClasses());

        // 添加插件式的js
        for (String key : JsBridgeRegistry.getInstance(activity.getApplicationContext()).getOperationClasses().keySet()) {
            Logger.i(TAG, "initJs: " + key);
            jsDispatcher.registerOperation(activity.getApplicationContext(), key);
        }
    }

    private Object[] getArgs() {
        if (argsDirty || cachedArgs == null) {
            argsDirty = false;
            cachedArgs = new Object[extraArgs.size()];
            extraArgs.toArray(cachedArgs);
        }
        return cachedArgs;
    }

    @Override
    public WebBridge register(Class<? extends BaseOperation> clazz, Object object) {
        serviceMap.put(clazz, object);
        return this;
    }

    @Override
    public void dispatchIntent(Context context, Intent intent) {
        intentHandler.handleIntent(context, intent);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        resultHandler.onActivityResult(requestCode, resultCode, data);
        // Always reports false, even after the result has been passed on to resultHandler.
        return false;
    }

    @Override
    public void onEvent(JsEvent jsEvent, IProguardKeeper callback) {
        JsEventManager.getInstance().onEvent(webView, jsEvent, callback);
    }

    @Override
    public void onEvent(String event, String param) {
        CallbackDispatcher.getInstance().triggerEventByName(webView, event, param);
    }

    @Override
    public boolean parse(String url) {
        Logger.d(TAG, "parse: " + url);
        // The cloudhub handler gets the first chance at every URL. Only when it declines is the
        // xuntong: prefix checked, and false tells the caller that the URL was not consumed.
        if (jsDispatcher.handleCloudhubUrl(webView, webView.getUrl(), url, activity, resultHandler, serviceMap)) {
            return true;
        } else if (url.startsWith("xuntong:")) {
            jsDispatcher.handleXuntongUrl(activity, webView, url, resultHandler, intentHandler, getArgs());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void release() {
        intentHandler.release();
        resultHandler.release();
        // shutdown lets queued tasks finish but accepts no new ones; the check avoids a second
        // call.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public WebBridge withArgs(Object... args) {
        // Arguments build up across calls rather than replacing earlier ones, and duplicates are
        // kept.
        extraArgs.addAll(Arrays.asList(args));
        argsDirty = true;
        return this;
    }
}
