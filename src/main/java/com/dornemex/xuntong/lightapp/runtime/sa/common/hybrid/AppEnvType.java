package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

/** hybrid 相关的环境类型 ，和 切换环境相关 */
public enum AppEnvType {
    /** 发布环境 */
    OFFICIAL,
    /** 开发环境 */
    DEV,
    /** 在线测试环境 */
    KDTEST,
    /** 开发测试环境 */
    DEVTEST,
}
