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
     * The callback is registered before routing so its key can reach the page or the interceptor.
     * Returns true once an item matched, even if the interceptor took over. When no item matches
     * and nothing intercepts, the callback is unregistered and told of the failure synchronously.
     */
    public boolean navigateWithTag(RouterCallback callback, Object tag) {
        RouteItem item = Router.findRouteItem(mUrl);
        String callbackKey = CallbackCenter.register(mContext, callback, tag);
        String url = mUrl;
        RouteInterceptor interceptor = Router.getInterceptor();
        if (item != null) {
            boolean intercepted = false;
            if(interceptor != null){
                 intercepted = interceptor.interceptWithCache(mContext,url,bundle,routeCache,callbackKey);
            }
            if (!intercepted) {
                item.open(mContext, url, flags, bundle, callbackKey);
                if (interceptor != null) interceptor.onNavigated(mContext, url, bundle, routeCache, callbackKey);
            }
            return true;
        } else {
            if (interceptor == null || !interceptor.intercept(mContext, url, bundle, callbackKey)) {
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

    public RouteRequest setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Flags accumulate across calls through bitwise OR.
     */
    public RouteRequest addFlags(int flags) {
        this.flags |= flags;
        return this;
    }
}
