/*
 * Base class that owns one background HandlerThread and offers RxJava helpers. They run items or
 * tasks on the thread, run a source there and observe its result on the main thread, and throttle
 * change notifications to one per 500 ms. The thread starts in the constructor. release() cancels
 * a pending delayed notification and quits the thread, after which the helpers run nothing and
 * return null.
 */
package com.zennoria.meeting.call.helper;

import android.os.HandlerThread;

import com.galvonex.log.Logger;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

// Runs work on its own HandlerThread
public abstract class WorkerThread {

    private static final String TAG = "a";

    private HandlerThread handlerThread;

    private Disposable delayDisposable;

    /**
     * Only setNotified() updates this, so the throttle measures from the last confirmed
     * notification. The initial 0 makes the first call immediate.
     */
    private long lastNotifyTime = 0;
    /**
     * True from a scheduled delay until setNotified(). While it is true, every notifyChanged2 call
     * only reports onWaiting.
     */
    private boolean waiting = false;

    public WorkerThread(String threadName) {
        handlerThread = new HandlerThread(threadName);
        handlerThread.start();
    }

    protected <T> Disposable subscribeOnThread(T item, Consumer<T> consumer) {
        if (handlerThread.isAlive()) {
            return Observable.just(item)
                    .observeOn(getScheduler())
                    .subscribe(consumer);
        }
        return null;
    }

    /**
     * The source runs on the worker thread and the consumer on the main thread. After release()
     * null is returned.
     */
    protected <T> Disposable subscribeObservable(io.reactivex.ObservableOnSubscribe<T> source, Consumer<T> consumer) {
        if (handlerThread.isAlive()) {
            return Observable.create(source)
                    .subscribeOn(getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer);
        }
        return null;
    }

    /**
     * Runs the task on this worker thread, after the tasks posted before it; the tag only names it
     * in the log. Once release() has stopped the thread nothing runs and null is returned.
     */
    protected Disposable runTask(final String tag, final Runnable task) {
        return subscribeOnThread(tag, new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Logger.d(TAG, "runTask: " + s);
                task.run();
            }
        });
    }

    protected void setNotified() {
        Logger.d(TAG, "setNotified: ");
        lastNotifyTime = System.currentTimeMillis();
        waiting = false;
    }

    /**
     * Subclasses must call setNotified() once a notification completes, or waiting stays true and
     * every later call only reports onWaiting.
     */
    protected void notifyChanged2(Callback callback) {
        if (waiting) {
            Logger.d(TAG, "notifyChanged onWaiting: waiting");
            callback.onWaiting();
            return;
        }
        long now = System.currentTimeMillis();
        long range = now - lastNotifyTime;

        if (range > 500) {
            Logger.d(TAG, "notifyChanged onNormal: over last Time");
            callback.onNormal();
            // true marks the immediate path and false the delayed one, so the subclass can tell
            // them apart.
            onNotifyChanged(true);
        } else {
            Logger.d(TAG, "notifyChanged onStartWaiting: create delay wait " + range);
            callback.onStartWaiting();
            // Set before the delay is created, so calls arriving during it report onWaiting. The
            // delay runs on RxJava's computation scheduler and is moved back to the worker. For
            // example, a call 200 ms after the last notify waits 300 ms more.
            waiting = true;
            // 距上次通知不足 500ms，延迟到满 500ms 再通知
            delayDisposable = Observable.just("")
                    .delay(500 - range, TimeUnit.MILLISECONDS)
                    .observeOn(getScheduler())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            Logger.d(TAG, "notifyChanged: accept: delay " + Thread.currentThread().getName());
                            onNotifyChanged(false);
                        }
                    });
        }

    }

    protected void onNotifyChanged(boolean stopMonitor) {
    }

    public void release() {
        // The pending delay is disposed first, so onNotifyChanged is not posted to a looper that
        // is quitting.
        if (delayDisposable != null && !delayDisposable.isDisposed())
            delayDisposable.dispose();
        handlerThread.quitSafely();
    }

    protected Scheduler getScheduler() {
        return AndroidSchedulers.from(handlerThread.getLooper());
    }

    public interface Callback {
        void onWaiting();

        void onNormal();

        void onStartWaiting();
    }

    public static class EmptyCallback implements Callback {

        @Override
        public void onWaiting() {

        }

        @Override
        public void onNormal() {

        }

        @Override
        public void onStartWaiting() {

        }
    }

}
