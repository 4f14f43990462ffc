package com.galvonex.location.listener;

import com.galvonex.request.IProguardKeeper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;

/**
 * Callbacks for a one-off location request; errMsg is only for display and must not drive logic.
 */
public interface OnceLocationListener extends IProguardKeeper {

    /**
     * 单次定位请求成功时调用
     *
     * @param thirdLocType 当前使用的位置提供者，3 为腾讯，1 为高德，2 为百度
     * @param config       本次请求定位的配置
     * @param location     定位结果
     */
    void onReceivedOnceLocation(int thirdLocType, LocationConfig config, YZJLocation location);

    /**
     * 定位请求出错时调用
     *
     * @param thirdLocType 当前使用的位置提供者，3 为腾讯，1 为高德，2 为百度
     * @param config       本次请求定位的配置
     * @param errorCode    错误码
     * @param errMsg       错误文案，仅可用于显示，不可以做逻辑判断
     */
    void onError(int thirdLocType, LocationConfig config, int errorCode, String errMsg);

}
