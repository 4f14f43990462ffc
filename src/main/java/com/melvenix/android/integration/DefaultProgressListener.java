package com.melvenix.android.integration;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Hands the download progress of a URL to the screen that waits for it (a ProgressTarget that
 * called expect), on the main thread and only in steps of its granularity.
 */
public class DefaultProgressListener implements ProgressListener {

    /**
     * A receiver of progress: bytes read of the expected length (-1 when unknown).
     */
    public interface UIProgressListener {
        void onProgress(long bytesRead, long expectedLength);

        /**
         * The smallest change, in percent, worth reporting.
         */
        float getGranularityPercentage();
    }

    private static final Map<String, UIProgressListener> LISTENERS = new HashMap<>();
    private static final Map<String, Long> PROGRESSES = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void expect(String url, UIProgressListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(url, listener);
        }
    }

    public static void forget(String url) {
        synchronized (LISTENERS) {
            LISTENERS.remove(url);
            PROGRESSES.remove(url);
        }
    }

    @Override
    public void update(HttpUrl url, final long bytesRead, final long contentLength) {
        String key = url.toString();
        final UIProgressListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.get(key);
            if (listener == null) {
                return;
            }
            if (contentLength >= 0 && contentLength <= bytesRead) {
                forget(key);
            } else if (!needsDispatch(key, bytesRead, contentLength, listener.getGranularityPercentage())) {
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(bytesRead, contentLength);
            }
        });
    }

    private boolean needsDispatch(String key, long current, long total, float granularity) {
        if (granularity == 0 || current == 0 || total == current) {
            return true;
        }
        float percent = 100f * current / total;
        long step = (long) (percent / granularity);
        Long last = PROGRESSES.get(key);
        if (last == null || step != last) {
            PROGRESSES.put(key, step);
            return true;
        }
        return false;
    }
}
