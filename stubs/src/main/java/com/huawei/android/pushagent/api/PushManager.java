package com.huawei.android.pushagent.api;

import android.content.Context;

/**
 * Stand-in for the Huawei push (HMS 2.x) manager. The push service is absent here: a token
 * request reaches no server, so no token ever arrives.
 */
public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void deregisterToken(Context context, String token) {
    }
}
