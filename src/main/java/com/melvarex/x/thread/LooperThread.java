/*
 * A HandlerThread that tells an optional LooperListener, on the thread itself, when its looper is
 * ready and when run returns after the looper quits.
 */
package com.melvarex.x.thread;

import android.os.HandlerThread;

public class LooperThread extends HandlerThread {
    private LooperListener listener;

    public LooperThread(String name) {
        super(name);
    }

    public LooperThread(String name, int priority) {
        super(name, priority);
    }

    protected void notifyQuit() {
        if (listener != null) {
            listener.onQuit();
        }
    }

    public void setListener(LooperListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void run() {
        // super.run returns only after the looper quits, so notifyQuit follows quit or quitSafely.
        super.run();
        notifyQuit();
    }
}
