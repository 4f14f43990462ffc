/*
 * Holds one lazily created Otto bus built with ThreadEnforcer.ANY, so it accepts calls from any
 * thread. The static post, postOnMain, register and unregister wrappers all go through getBus and
 * log any exception as a warning instead of throwing it. postOnMain delivers on the calling thread
 * when that is the main thread; otherwise it queues the post on a main-looper Handler.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BusProvider {
    private static MainThreadBus bus;

    public static class MainThreadBus extends com.squareup.otto.Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public MainThreadBus() {
            super();
        }

        public MainThreadBus(com.squareup.otto.ThreadEnforcer enforcer) {
            super(enforcer);
        }

        public void postOnMain(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            }
            else {
                // A queued post runs later on the main thread, so subscribers get the event after
                // this method has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This calls the inherited Bus.post, which by now is running on the main
                        // thread.
                        post(event);
                    }
                });
            }
        }
    }


    public static void post(Object obj) {
        try {
            getBus().post(obj);
        } catch (Exception e) {
            Log.w("BusProvider", e.getMessage());
        }
    }

    public static void postOnMain(Object event) {
        try {
            getBus().postOnMain(event);
        } catch (Exception e) {
            Log.w("BusProvider", e.getMessage());
        }
    }

    /**
     * Lazy creation under the class lock; first calls from two threads at once share one
     * bus.
     */
    public static synchronized MainThreadBus getBus() {
        if (bus == null)
            bus = new MainThreadBus(com.squareup.otto.ThreadEnforcer.ANY);
        return bus;
    }

    public static MainThreadBus getInstance() {
        return getBus();
    }

    public static void register(Object obj) {
        try {
            getBus().register(obj);
        } catch (Exception e) {
            Log.w("BusProvider", e.getMessage());
        }
    }

    public static void unregister(Object obj) {
        try {
            getBus().unregister(obj);
        } catch (Exception e) {
            Log.w("BusProvider", e.getMessage());
        }
    }
}
