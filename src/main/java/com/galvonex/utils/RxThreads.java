/*
 * Each method wraps the source in Observable.create, subscribes it on Schedulers.io() and returns
 * the Disposable, which the caller disposes to stop delivery. Whether results hop to the main
 * thread depends on the method: the "Async" forms add observeOn(mainThread), while subscribeOnIo
 * and the two-argument subscribeAsyncIgnoreResult deliver on the io thread. Every method passes
 * the same LOG_ERROR consumer, so failures reach the log and never the caller.
 */
package com.galvonex.utils;

import com.galvonex.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Runs work on the io scheduler. The "Async" forms deliver results on the main thread; errors
 * are logged and dropped.
 */
public final class RxThreads {
    /**
     * Shared onError handler; without an error consumer RxJava would hand the failure to its
     * global error handler.
     */
    private static final Consumer<Throwable> LOG_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.e("RxThreads", "async task failed", throwable);
        }
    };

    private RxThreads() {
    }

    public static <T> Disposable subscribeAsync(ObservableOnSubscribe<T> source, Consumer<? super T> onNext) {
        return Observable.create(source).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, LOG_ERROR);
    }

    public static <T> Disposable subscribeAsyncIgnoreResult(ObservableOnSubscribe<T> source) {
        // The empty consumer discards every item, so the source runs only for its side effects.
        return Observable.create(source).subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), LOG_ERROR);
    }

    /**
     * Like {@link #subscribeAsync} but the consumer also runs on the io thread.
     */
    public static <T> Disposable subscribeAsyncIgnoreResult(ObservableOnSubscribe<T> source, Consumer<? super T> onNext) {
        return subscribeOnIo(source, onNext);
    }

    public static <T> Disposable subscribeOnIo(ObservableOnSubscribe<T> source, Consumer<? super T> onNext) {
        // Without observeOn, onNext runs on the io thread that emitted the item, so it must not
        // touch views.
        return Observable.create(source).subscribeOn(Schedulers.io()).subscribe(onNext, LOG_ERROR);
    }

    /**
     * Starts the work after delayMillis.
     */
    public static <T> Disposable subscribeAsyncDelayed(ObservableOnSubscribe<T> source, Consumer<? super T> onNext, long delayMillis) {
        // The delay timer runs on the io scheduler before the source is first called; with 300,
        // the source starts about 300 ms after this call, and its results then move to the main
        // thread.
        return Observable.create(source).delaySubscription(delayMillis, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, LOG_ERROR);
    }
}
