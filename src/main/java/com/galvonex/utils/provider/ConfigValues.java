/*
 * Resolves configuration keys for the provider. Two string keys map to the device id and the
 * account's open token. Any other key, including null or empty, yields null from the string lookup
 * and 0 from the long lookup.
 */
package com.galvonex.utils.provider;

import android.text.TextUtils;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.utils.DeviceIdManager;

public class ConfigValues {



    public static String getStringValue(String key) {
        if (TextUtils.isEmpty(key)){
            return null;
        }
        String value = null;
        switch (key) {
            case "deviceID":
                value = DeviceIdManager.getInstance().getDeviceId();
                break;
            case "openToken":
                value = getOpenToken();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Every key gets 0, because both return paths give back the same initial value.
     */
    public static long getLongValue(String key) {
        long value = 0;
        if (TextUtils.isEmpty(key)){
            return value;
        }
        return value;
    }

    public static String getOpenToken() {
        return EmpAccountManager.getInstance().getOpenToken();
    }

}
