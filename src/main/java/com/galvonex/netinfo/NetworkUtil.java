/*
 * Maps the current connection to a label. It checks wifi, 4G, 3G and 2G in that order and returns
 * the first that matches, or "none".
 */
package com.galvonex.netinfo;

import android.content.Context;

/**
 * 网络相关的常量和方法
 */
public class NetworkUtil {

    /**
     * 上一次更新时间
     */
    public static long lastUpdateTime;

    /**
     * 更新次数
     */
    public static int flushCount;


    /**
     * 获取当前网络类型
     * @param context context
     * @return network type
     */
    public static String getNetworkType(Context context) {
        // Order matters: if both the wifi and 4G checks report true, the result is "wifi".
        if(NetworkStateUtils.isWifi(context)) {
            return "wifi";
        }

        if(NetworkStateUtils.is4G(context)) {
            return "4g";
        }

        if(NetworkStateUtils.is3G(context)) {
            return "3g";
        }

        if(NetworkStateUtils.is2G(context)) {
            return "2g";
        }

        // Returned when none of the four checks match.
        return "none";
    }
}
