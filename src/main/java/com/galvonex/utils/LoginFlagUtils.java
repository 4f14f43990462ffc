package com.galvonex.utils;

/**
 * Marks a login that runs through a third-party app; the login's end (done or cancelled) clears
 * it.
 */
public class LoginFlagUtils {
    private static volatile boolean flag;

    public static boolean isFlagSet() {
        return flag;
    }

    public static void clearFlag() {
        flag = false;
    }
}
