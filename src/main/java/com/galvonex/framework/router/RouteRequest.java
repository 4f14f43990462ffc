/*
 * Builder for one navigation that holds the context, URL, bundle and flags. navigateWithTag
 * registers the callback, finds the last-registered handler for the URL and lets the interceptor
 * observe or take over. The many short methods are aliases for navigate and setBundle.
 */
package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.framework.router.cache.RouteCache;

public class RouteRequest {
    private Context mContext;
    private String mUrl;
    private RouteCache routeCache;
    private Bundle bundle;
    private int flags;

    RouteRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public boolean navigate(RouterCallback callback) {
        return navigateWithTag(callback, null);
    }

    /**
     * Returns true whenever a handler matches, even if beforeRoute intercepts, and afterRoute runs
     * only when the handler itself was executed. With no handler, the interceptor's onRoute gets a
     * chance; if it declines or is absent, the callback is unregistered and told false with a
     * message naming the path.
     */
    public boolean navigateWithTag(RouterCallback callback, Object tag) {
        RouteHandler item = Router.findRouteItem(mUrl);
        String callbackKey = CallbackCenter.register(mContext, callback, tag);
        String url = mUrl;
        RouteListener interceptor = Router.getInterceptor();
        if (item != null) {
            boolean intercepted = false;
            if(interceptor != null){
                 intercepted = interceptor.beforeRoute(mContext,url,bundle,routeCache,callbackKey);
            }
            if (!intercepted) {
                item.execRoute(mContext, url, flags, bundle, callbackKey);
                if (interceptor != null) interceptor.afterRoute(mContext, url, bundle, routeCache, callbackKey);
            }
            return true;
        } else {
            if (interceptor == null || !interceptor.onRoute(mContext, url, bundle, callbackKey)) {
                CallbackCenter.removeCallback(callbackKey);
                if (callback != null) callback.onRouteResult(false, "No route item for path:" + mUrl);
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean navigateNoCallback() {
        return navigate(null);
    }

    public boolean navigate() {
        return navigate(null);
    }

    /** Other names the screens give navigate(). */
    public boolean go() {
        return navigate(null);
    }

    public boolean start() {
        return navigate(null);
    }

    public boolean start(RouterCallback callback) {
        return navigate(callback);
    }

    /**
     * Replaces any earlier bundle rather than merging with it.
     */
    public RouteRequest setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public RouteRequest withBundle(Bundle bundle) {
        return setBundle(bundle);
    }

    public RouteRequest withExtras(Bundle bundle) {
        return setBundle(bundle);
    }

    public RouteRequest putExtras(Bundle bundle) {
        return setBundle(bundle);
    }

    public RouteRequest extras(Bundle bundle) {
        return setBundle(bundle);
    }

    /**
     * Flags accumulate by bitwise OR, so addFlags(0x1) then addFlags(0x4) leaves 0x5; nothing here
     * clears them.
     */
    public RouteRequest addFlags(int flags) {
        this.flags |= flags;
        return this;
    }
}
