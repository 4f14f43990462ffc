package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;

/**
 * Description: 获取第一次加载地址流程
 */
public interface SetupFlow {

    /**
     * 从网络获取成功
     */
    void onSetupFromNet(String lightAppConfig, HybridItemInfo itemInfo);

    /**
     * 错误
     *
     * @param code  错误码
     * @param msg   错误消息
     * @param info  软件包信息
     */
    void onSetupError(int code, String msg, HybridAppInfo info);


    /**
     * 获取成功
     *
     * @param info 软件包信息
     */
    void onSetupSuccess(HybridAppInfo info);
}
