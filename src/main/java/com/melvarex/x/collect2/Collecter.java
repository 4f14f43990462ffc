package com.melvarex.x.collect2;

import java.util.List;

/**
 * One source that CollecterManager runs through a collect cycle: init and isReady sort it, prepare
 * starts it, and when it finishes the manager asks filter whether its result counts and tells it
 * through onDone.
 *
 * @param <T> item of the result list
 * @param <R> the system service it collects with
 * @param <M> value that goes with the list
 */
public interface Collecter<T, R, M> {

    String getId();

    String getName();

    void init(CollectConfig config);

    boolean isReady();

    /**
     * An async collecter reports the end of its preparation by message 1 on the work handler.
     */
    boolean isAsync();

    void prepare(CollectConfig config);

    boolean isStarted();

    CollectResult<T, M> getResult();

    boolean filter(List<T> list, M value);

    void onDone(boolean success);

    void stop();

    void release();
}
