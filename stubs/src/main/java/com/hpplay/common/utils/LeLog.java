package com.hpplay.common.utils;

import android.util.Log;

/**
 * Stand-in for the Lebo casting SDK's common logger: hands on to android.util.Log.
 */
public class LeLog {
    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
