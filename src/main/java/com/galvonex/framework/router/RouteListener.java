package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.framework.router.cache.RouteCache;

/**
 * 路由拦截器接口
 */
public interface RouteListener {
    /**
     * 当Router.init(Context)被调用时执行
     */
    void init(Context context);

    /**
     * 当准备导航时，如果没有匹配到路由条目，会进入该方法
     *
     * @param context      导航的上下文
     * @param path         页面的路径
     * @param bundle       导航参数
     * @param callbackKey  回调的 key，不为 null 表示要有返回结果
     * @return 返回 true，表示该拦截器已处理好了，false表示未能处理
     */
    boolean onRoute(Context context, String path, Bundle bundle, String callbackKey);

    /**
     * 路由页面成功的回调
     *
     * @param context      导航的上下文
     * @param path         页面的路径
     * @param bundle       导航参数
     * @param callbackKey  回调的 key，不为 null 表示要有返回结果
     */
    void afterRoute(Context context, String path, Bundle bundle, RouteCache routeCache, String callbackKey);

    /**
     * 当准备导航时，如果匹配到了路由条目，会先进入该方法
     *
     * @param context      导航的上下文
     * @param path         页面的路径
     * @param bundle       导航参数
     * @param callbackKey  回调的 key，不为 null 表示要有返回结果
     * @return 返回 true，表示该拦截器已处理好了，不再打开路由条目，false表示未能处理
     */
    boolean beforeRoute(Context context, String path, Bundle bundle, RouteCache routeCache, String callbackKey);
}
