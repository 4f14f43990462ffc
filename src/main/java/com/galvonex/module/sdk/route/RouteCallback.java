package com.galvonex.module.sdk.route;

import android.os.Bundle;

/**
 * 路由回调
 *
 */
public interface RouteCallback {
    /**成功*/
    void onSuccess(Bundle bundle);
    /**失败*/
    void onError(String errorMsg);
}
