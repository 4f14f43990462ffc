/*
 * Builds a display name by joining Build.BRAND and Build.MODEL with one space, e.g. brand "B" and
 * model "M" give "B M".
 */
package com.galvonex.utils;

import android.os.Build;

/**
 * 获取设备相关的信息
 */
public final class DeviceNameUtils {
    public static String getDeviceName() {
        StringBuilder model = new StringBuilder();
        String manufacturer = Build.BRAND;
        model.append(manufacturer).append(" ").append(Build.MODEL);
        return model.toString();
    }
}
