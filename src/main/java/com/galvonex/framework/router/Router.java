package com.galvonex.framework.router;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Router {
    private static RouteInterceptor interceptor;
    private static List<RouteItem> routeItems = new ArrayList<>();
    private static volatile boolean initialized = false;

    public static void setInterceptor(RouteInterceptor interceptor) {
        Router.interceptor = interceptor;
    }

    public static void addRouteItem(RouteItem routeItem) {
        if (routeItem != null) routeItems.add(routeItem);
    }

    /**
     * Runs once per process, and onInit receives the application context. A null context leaves
     * initialisation for a later call.
     */
    public static void init(Context context) {
        if (context == null || initialized){
            return;
        }
        Context applicationContext = context.getApplicationContext();
        initialized = true;
        if (interceptor != null) interceptor.onInit(applicationContext);
    }

    public static RouteRequest route(Context context, String url) {
        init(context);
        return new RouteRequest(context, url);
    }

    /**
     * The callback is consumed, so a second delivery with the same key does nothing. A
     * RouterResultCallback gets onSuccess before onResult. Plain callbacks always receive true,
     * whatever success was passed in.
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

    /**
     * The key comes from the "callback_id" extra. If the extra is missing the key is null, and
     * nothing is delivered.
     */
    public static <CallbackData> void deliverResult(Intent intent, CallbackData result) {
        String callbackKey = intent.getStringExtra("callback_id");
        deliverCallback(true, callbackKey, result);
    }

    public static void deliverUrlResult(String callbackKey, String result) {
        RouterCallback callback = CallbackCenter.removeCallback(callbackKey);
        if (callback != null) callback.onRouteResult(true, result);
    }

    public static RouterCallback takeCallback(String callbackKey) {
        return CallbackCenter.removeCallback(callbackKey);
    }
    static RouteInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Items are searched from the end, so the most recently added matching item wins.
     */
    static RouteItem findRouteItem(String url) {
        ListIterator<RouteItem> iterator = Router.routeItems.listIterator(Router.routeItems.size());
        while (iterator.hasPrevious()) {
            RouteItem item = iterator.previous();
            if (item.matches(url)) {
                return item;
            }
        }
        return null;
    }
}
