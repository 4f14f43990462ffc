/*
 * Carries a device id together with an int recording where it came from; withDevice builds one in
 * a single call, and the meaning of each from value is left to callers.
 */
package com.galvonex.utils;

public class DeviceIdInfo {
    private String deviceId;
    private int from;
    public static DeviceIdInfo withDevice(String deviceId, int from) {
        DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
        deviceIdInfo.setDeviceId(deviceId);
        deviceIdInfo.setFrom(from);
        return deviceIdInfo;
    }

    public int getFrom() {
        return from;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
