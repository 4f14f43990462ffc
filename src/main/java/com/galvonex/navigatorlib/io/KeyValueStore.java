package com.galvonex.navigatorlib.io;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties (such as {@code ro.build.version.emui}), which tell the
 * vendor ROM apart; the permission guide matches its rules against them.
 */
public final class KeyValueStore {

    private KeyValueStore() {
    }

    /** The property's value, or defaultValue when it is unset or cannot be read. */
    public static String get(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, defaultValue);
            return value == null ? defaultValue : (String) value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
