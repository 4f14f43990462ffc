/*
 * Supplies the main-thread handler and background handlers keyed by name. WORKERS caches one
 * started HandlerThread's handler per name; getHandler is synchronized on the class, so two
 * callers cannot start two threads for the same name.
 */
package com.galvonex.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Handler> WORKERS = new HashMap<>();

    private ThreadUtils() {
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    /**
     * A handler on a background thread of that name; one thread per name, started on first use.
     */
    public static synchronized Handler getHandler(String threadName) {
        Handler handler = WORKERS.get(threadName);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // usable at once.
            handler = new Handler(thread.getLooper());
            WORKERS.put(threadName, handler);
        }
        return handler;
    }
}
