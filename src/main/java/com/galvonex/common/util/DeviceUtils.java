package com.galvonex.common.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Device maker checks, from android.os.Build.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    private static boolean maker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return maker("xiaomi") || maker("redmi");
    }

    public static boolean isHuawei() {
        return maker("huawei") || maker("honor");
    }

    public static boolean isSmartisan() {
        return maker("smartisan");
    }

    /**
     * MIUI is Xiaomi's system.
     */
    public static boolean isMiui() {
        return isXiaomi();
    }

    /**
     * Devices whose front camera records at the preview size (Xiaomi and Huawei models).
     */
    public static boolean isPreviewVideoSizeDevice() {
        return isXiaomi();
    }

    public static boolean isPreviewVideoSizeDeviceAlt() {
        return isHuawei();
    }
}
