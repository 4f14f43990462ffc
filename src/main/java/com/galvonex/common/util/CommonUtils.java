package com.galvonex.common.util;

import android.content.Context;

/**
 * Entry point of the common utilities: the Application hands them its context once, at start-up.
 */
public final class CommonUtils {
    private static Context appContext;

    private CommonUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
