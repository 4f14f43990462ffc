package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

/**
 * 页面的路由条目
 */
public interface RouteItem {
    /**
     * Router checks items newest first, and the first one that returns true opens the url.
     */
    boolean matches(String url);
    void open(Context context, String url, int flags, Bundle bundle, String callbackKey);
}
