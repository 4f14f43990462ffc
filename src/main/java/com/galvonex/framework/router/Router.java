/*
 * Static entry point of the router. It keeps the registered handlers and the interceptor, builds
 * RouteRequest objects and hands results back to callbacks stored in CallbackCenter. A page
 * finishing a route passes its callback key to a deliver or send method, which removes the
 * callback so it fires at most once. Several public methods are aliases.
 */
package com.galvonex.framework.router;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Router {
    private static RouteListener interceptor;
    /**
     * Searched from the end by findRouteItem, so a handler registered later wins over an earlier
     * one for the same URL.
     */
    private static List<RouteHandler> routeItems = new ArrayList<>();
    private static volatile String callbackId;
    private static volatile boolean initialized = false;

    public static void setInterceptor(RouteListener interceptor) {
        Router.interceptor = interceptor;
    }

    public static void registerHandler(RouteHandler routeItem) {
        if (routeItem != null) routeItems.add(routeItem);
    }

    /**
     * Runs once per process; later calls, including the one route makes each time, return early.
     * An interceptor set after the first call never gets its init.
     */
    public static void init(Context context) {
        if (context == null || initialized){
            return;
        }
        Context applicationContext = context.getApplicationContext();
        initialized = true;
        if (interceptor != null) interceptor.init(applicationContext);
    }

    public static RouteRequest route(Context context, String url) {
        init(context);
        return new RouteRequest(context, url);
    }

    public static RouteRequest build(Context context, String url) {
        return route(context, url);
    }

    /** Other names the screens give route(). */
    public static RouteRequest navigate(Context context, String url) {
        return route(context, url);
    }

    public static RouteRequest open(Context context, String url) {
        return route(context, url);
    }

    public static RouteRequest with(Context context, String url) {
        return route(context, url);
    }

    /**
     * The callback key of the route a handler is opening by other means than an Intent (such as
     * a scheme link); the last one set.
     */
    public static void setCallbackId(String callbackKey) {
        callbackId = callbackKey;
    }

    public static String getCallbackId() {
        return callbackId;
    }

    /**
     * A RouterResultCallback gets onSuccess() and then onResult with the given flag; any other
     * callback gets onRouteResult with true and the result. An unknown or already delivered key
     * does nothing.
     */
    public static <CallbackData> void deliverCallback(boolean success, String callbackKey, CallbackData result) {
        RouterCallback callback = CallbackCenter.removeCallback(callbackKey);
        if (callback != null) {
            if (callback instanceof RouterResultCallback) {
                RouterResultCallback<CallbackData> resultCallback = (RouterResultCallback<CallbackData>) callback;
                resultCallback.onSuccess();
                resultCallback.onResult(success, result);
            } else {
                callback.onRouteResult(true, result);
            }
        }
    }

    /** Other names the pages give deliverCallback(). */
    public static <CallbackData> void sendResult(boolean success, String callbackKey, CallbackData result) {
        deliverCallback(success, callbackKey, result);
    }

    public static <CallbackData> void sendCallback(String callbackKey, CallbackData result) {
        deliverCallback(true, callbackKey, result);
    }

    public static <CallbackData> void deliverResult(Intent intent, CallbackData result) {
        // If the callback_id extra is absent the key is null and no callback is found.
        String callbackKey = intent.getStringExtra("callback_id");
        deliverCallback(true, callbackKey, result);
    }

    public static void deliverUrlResult(String callbackKey, String result) {
        RouterCallback callback = CallbackCenter.removeCallback(callbackKey);
        if (callback != null) callback.onRouteResult(true, result);
    }

    /**
     * Removes the callback and hands it to the caller, so later deliveries with the same key find
     * nothing.
     */
    public static RouterCallback takeCallback(String callbackKey) {
        return CallbackCenter.removeCallback(callbackKey);
    }
    static RouteListener getInterceptor() {
        return interceptor;
    }

    static RouteHandler findRouteItem(String url) {
        // Walks backwards from the last element, so with handlers A then B both supporting a URL,
        // B is returned.
        ListIterator<RouteHandler> iterator = Router.routeItems.listIterator(Router.routeItems.size());
        while (iterator.hasPrevious()) {
            RouteHandler item = iterator.previous();
            if (item.supportUrl(url)) {
                return item;
            }
        }
        return null;
    }
}
