package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

/**
 * 页面的路由条目
 */
public interface RouteHandler {
    /**
     * Router checks handlers newest first, and the first one that returns true opens the url.
     */
    boolean supportUrl(String url);
    void execRoute(Context context, String url, int flags, Bundle bundle, String callbackKey);
}
