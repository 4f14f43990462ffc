package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A restartable countdown on the main thread. {@link #start} cancels the countdown that is
 * running, so a timer kept in a view tag can be restarted on every click. Once a second the
 * callback gets the time left in whole seconds (rounded up: 9.2 s left gives 10), and
 * {@link TickCallback#onFinish()} runs when the time is up, unless the timer was cancelled.
 */
public class CountDownTimer2 {

    public interface TickCallback {
        /** @param secondsLeft whole seconds left, rounded up */
        void onTick(long secondsLeft);

        void onFinish();
    }

    private static final long INTERVAL = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable current;

    public CountDownTimer2() {
    }

    public synchronized void start(long millis, final TickCallback callback) {
        cancelTimer();
        final long end = SystemClock.uptimeMillis() + Math.max(0L, millis);
        current = new Runnable() {
            @Override
            public void run() {
                if (current != this) {
                    return;
                }
                long left = end - SystemClock.uptimeMillis();
                if (left <= 0) {
                    current = null;
                    if (callback != null) {
                        callback.onFinish();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onTick((left + INTERVAL - 1) / INTERVAL);
                }
                handler.postDelayed(this, Math.min(INTERVAL, left));
            }
        };
        if (millis <= 0) {
            handler.post(current);
        } else {
            if (callback != null) {
                callback.onTick((millis + INTERVAL - 1) / INTERVAL);
            }
            handler.postDelayed(current, Math.min(INTERVAL, millis));
        }
    }

    /** Stops the countdown; its onFinish does not run. */
    public synchronized void cancelTimer() {
        if (current != null) {
            handler.removeCallbacks(current);
            current = null;
        }
    }

    public void cancel() {
        cancelTimer();
    }

    public synchronized boolean isRunning() {
        return current != null;
    }
}
