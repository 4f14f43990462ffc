/*
 * Holds one process-wide single-thread executor, so submitted tasks run one at a time in
 * submission order.
 */
package com.zennoria.meeting.sdk.agora;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供共享的单线程线程池
 */
class ExecutorHolder {
    static private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    static public ExecutorService getExecutorService(){
        return executorService;
    }
}
