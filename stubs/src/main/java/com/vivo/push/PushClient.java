package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for the vivo push SDK's client. The vivo push service is absent here, so push is
 * reported as not supported.
 */
public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }
}
