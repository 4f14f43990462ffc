/*
 * Adds a private HandlerThread to the forwarding presenter. The thread starts in the constructor,
 * and postOnThread() delivers an item to a consumer on that thread's looper through RxJava.
 * release() quits the thread after its queued messages have run.
 */
package com.zennoria.meeting.call.helper;

import android.os.HandlerThread;

import com.zennoria.meeting.call.ui.MeetingCallUi;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public abstract class ThreadedForwardingContext extends BaseMeetingPresenter {

    private HandlerThread handlerThread;

    public ThreadedForwardingContext(MeetingCallUi delegate, String threadName) {
        super(delegate);
        handlerThread = new HandlerThread(threadName);
        handlerThread.start();
    }

    protected <T> void postOnThread(T item, Consumer<T> consumer) {
        // Once release() has stopped the thread, the item is dropped without calling the consumer.
        if (handlerThread.isAlive()) {
            Observable.just(item)
                    .observeOn(getScheduler())
                    .subscribe(consumer);
        }
    }

    protected Scheduler getScheduler() {
        return AndroidSchedulers.from(handlerThread.getLooper());
    }

    public void release() {
        handlerThread.quitSafely();
    }

}
