package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's client (vendor jar, not served). The push service is absent
 * here: registering reaches no server, so no register result or message ever arrives.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appID, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    /** The service posts no notifications here, so there are none to clear. */
    public static void clearNotification(Context context) {
    }
}
