/*
 * Mutable settings for one location request: GPS-only and low-accuracy flags, the provider number,
 * the interval, and the offline and global-permission switches. Two factories build the usual
 * presets, which callers can adjust with the setters. The listener interfaces get the request's
 * config back with each result or error.
 */
package com.galvonex.location.data.config;

import com.galvonex.request.IProguardKeeper;

public class LocationConfig implements IProguardKeeper {
    /**
     * 仅使用GPS
     */
    private boolean mOnlyGps;

    private boolean mEnableLowAccuracy;

    /**
     * 位置提供者
     */
    private int mThirdLocType;

    /**
     * 定位间隔
     */
    private int mLocatingInterval = 3000;//默认3秒

    /**
     * 是否启用离线定位
     */
    private boolean mEnableOffline;

    /**
     * Continuous preset with a 3000 ms interval and low accuracy, offline use and the global
     * permission check all off. onlyGps and the provider number keep their field defaults, false
     * and 0.
     */
    public static LocationConfig getDefaultContinuous() {
        LocationConfig config = new LocationConfig();
        config.setEnableLowAccuracy(false);
        config.setEnableOffline(false);
        config.setCheckGlobalLocPerm(false);
        config.setLocatingInterval(3 * 1000);
        return config;
    }

    /**
     * One-shot preset with the same flags as the continuous one but an interval of 0.
     */
    public static LocationConfig getDefaultOnce() {
        LocationConfig config = new LocationConfig();
        config.setEnableLowAccuracy(false);
        config.setEnableOffline(false);
        config.setLocatingInterval(0);
        config.setCheckGlobalLocPerm(false);
        return config;
    }

    /**
     * 是否校验全局权限
     */
    private boolean mCheckGlobalLocPerm;

    public boolean isCheckGlobalLocPerm() {
        return mCheckGlobalLocPerm;
    }

    public boolean isEnableLowAccuracy() {
        return mEnableLowAccuracy;
    }

    public int getLocatingInterval() {
        return mLocatingInterval;
    }

    public int getThirdLocType() {
        return mThirdLocType;
    }

    public boolean isEnableOffline() {
        return mEnableOffline;
    }

    public boolean isOnlyGps() {
        return mOnlyGps;
    }

    public void setLocatingInterval(int locatingInterval) {
        mLocatingInterval = locatingInterval;
    }

    public void setCheckGlobalLocPerm(boolean checkGlobalLocPerm) {
        mCheckGlobalLocPerm = checkGlobalLocPerm;
    }

    public void setEnableLowAccuracy(boolean enableLowAccuracy) {
        mEnableLowAccuracy = enableLowAccuracy;
    }

    public void setEnableOffline(boolean enableOffline) {
        mEnableOffline = enableOffline;
    }

    public void setOnlyGps(boolean onlyGps) {
        mOnlyGps = onlyGps;
    }

    public void setThirdLocType(int thirdLocType) {
        mThirdLocType = thirdLocType;
    }
}
