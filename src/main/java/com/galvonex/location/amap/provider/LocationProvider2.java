package com.galvonex.location.amap.provider;

import com.galvonex.location.data.config.LocationConfig;

/**
 * 定位 Provider 接口
 */
public interface LocationProvider2 {

    /**
     * 获取 Provider 类型标识
     */
    int getProviderType();

    /**
     * 获取 Provider 版本号
     */
    String getProviderVersion();

    /**
     * 停止 Provider 的单次定位
     */
    void stopOnceLocation();

    /**
     * 停止 Provider的 持续定位
     */
    void stopContinuousLocation();

    /**
     * Starts a single location request; the result arrives asynchronously through the provider's
     * listener.
     */
    void requestOnce(LocationConfig config);

    /**
     * Starts or restarts continuous updates with the given config.
     */
    void requestContinuous(LocationConfig config);
}
