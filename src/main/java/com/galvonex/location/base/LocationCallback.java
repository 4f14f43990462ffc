/*
 * Declares the callbacks a location consumer receives: results tagged with provider type, task id
 * and a once-or-continuous flag, plus status codes, errors, stop events and text messages.
 */
package com.galvonex.location.base;

import com.galvonex.location.data.YZJLocation;

public interface LocationCallback {

    int getLocationType();

    /**
     * 定位结果回调
     */
    void onLocationResult(int providerType, String taskId, boolean isOnceResult, YZJLocation location,int priorityLoc, String errorMessage);

    void onLocationStatus(int providerType, int errorCode);

    /**
     * 定位异常回调
     */
    void onLocationError(int exceptionType);

    /**
     * 定位停止回调
     */
    void onLocationStop(int providerType);

    void onLocationMessage(String message);
}
