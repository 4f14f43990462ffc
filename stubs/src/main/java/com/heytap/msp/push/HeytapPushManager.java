package com.heytap.msp.push;

/**
 * Stand-in for the OPPO (Heytap) push SDK's manager. The OPPO push service is absent here, so
 * push is reported as not supported.
 */
public class HeytapPushManager {
    public static boolean isSupportPush() {
        return false;
    }
}
