/*
 * Each setter only stores its value in a package-private field, and the class has no getters.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options. They are kept; the stand-in
 * {@link LocationClient} has no location service to apply them to.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType;
    boolean locationNotify;
    int scanSpan;
    boolean onceLocation;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needLocationPoiList;
    boolean ignoreKillProcess;
    boolean ignoreCacheException;
    boolean enableSimulateGps;
    boolean cacheDisabled;
    int timeOut;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needLocationPoiList = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
