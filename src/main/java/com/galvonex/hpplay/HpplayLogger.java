package com.galvonex.hpplay;

import android.util.Log;

/**
 * Debug log of the cast module; silent unless DEBUG is set (CastManager.init).
 */
public final class HpplayLogger {
    public static boolean DEBUG = false;

    private HpplayLogger() {
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
