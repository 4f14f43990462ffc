/*
 * Registers the activity, native, app center and live route handlers with Router when init runs,
 * and manages route cache entries around each navigation. beforeRoute puts a non-null cache into
 * the RouteCacheManager singleton and logs how long that took and the data size. afterRoute
 * removes only memory-type caches that carry a non-empty key. onRoute just logs the call, and
 * every callback that returns a boolean returns false.
 */
package com.galvonex.router;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.framework.router.RouteListener;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.cache.RouteCache;
import com.galvonex.framework.router.cache.RouteCacheManager;
import com.galvonex.log.Logger;
import com.galvonex.router.handler.ActivityRouteHandler;
import com.galvonex.router.handler.AppCenterRouteHandler;
import com.galvonex.router.handler.LiveRouteHandler;
import com.galvonex.router.handler.NativeRouteHandler;

/**
 * 路由缓存监听
 */
public class RouteCacheListener implements RouteListener {

    @Override
    public void init(Context context) {
        Router.registerHandler(new ActivityRouteHandler());
        Router.registerHandler(new NativeRouteHandler());
        Router.registerHandler(new AppCenterRouteHandler());
        Router.registerHandler(new LiveRouteHandler());
    }

    @Override
    public boolean beforeRoute(Context context, String url, Bundle bundle, RouteCache cache, String callbackId) {
        // The timestamp is taken before the put, so the logged duration covers the cache write.
        long startTime = SystemClock.uptimeMillis();
        // 如果路由没有缓存时，会返回null, 直接返回出去
        if (cache != null) {
            RouteCacheManager.getInstance(context).put(cache);
            // The size is in whole kilobytes, so 1500 bytes of data logs as 1 kb.
            String message = String.format("beforeRoute url：%s，缓存数据耗时：%s ms，数据大小 %s kb", url, "" + (SystemClock.uptimeMillis() - startTime), "" + cache.getData().length / 1024);
            Logger.i("RouteCacheManager", message);
        }
        return false;
    }

    @Override
    public void afterRoute(Context context, String url, Bundle bundle, RouteCache cache, String targetId) {
        //根据业务需求缓存内存数据
        // static 模式不用删除，memory 需要手动删除
        if (cache == null || TextUtils.isEmpty(cache.key())) {
            return;
        }
        // Static-type caches stay in the manager after the route finishes.
        if (cache.getCacheType() == RouteCache.RouteCacheType.MEMORY) {
            RouteCacheManager.getInstance(context).remove(cache);
        }
    }

    @Override
    public boolean onRoute(Context context, String targetUrl, Bundle data, String callbackId) {
        Logger.e("GlobalRouteListener", String.format("url:%s,data:%s,callbackId:%s", targetUrl, data, callbackId));
        return false;
    }
}
