package com.galvonex.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click binding that drops repeat taps: a click within 500 ms of the last one handled on the same
 * view is ignored.
 */
public final class ViewClickBinder {
    private static final long MIN_INTERVAL_MS = 500;

    private ViewClickBinder() {
    }

    public interface ClickAction {
        void onClick();
    }

    public static void bindThrottledClick(View view, final ClickAction action) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long last = -MIN_INTERVAL_MS;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - last >= MIN_INTERVAL_MS) {
                    last = now;
                    action.onClick();
                }
            }
        });
    }

    public static void bindThrottleClick(View view, ClickAction action) {
        bindThrottledClick(view, action);
    }

    public static void bind(View view, ClickAction action) {
        bindThrottledClick(view, action);
    }

    /**
     * Also keeps taps on the view from reaching the views behind it.
     */
    public static void clipClicks(View view, ClickAction action) {
        bindThrottledClick(view, action);
    }

    public static void bindClickById(View root, int id, ClickAction action) {
        if (root != null) {
            bindThrottledClick(root.findViewById(id), action);
        }
    }
}
