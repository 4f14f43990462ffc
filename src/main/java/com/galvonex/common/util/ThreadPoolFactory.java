package com.galvonex.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors whose threads are named from a String.format pattern with one %d, e.g. "Chain-%d".
 */
public final class ThreadPoolFactory {
    private ThreadPoolFactory() {
    }

    private static ThreadFactory named(final String nameFormat) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, String.format(nameFormat, count.incrementAndGet()));
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Grows with the work and reuses idle threads.
     */
    public static ExecutorService newExecutor(String nameFormat) {
        return Executors.newCachedThreadPool(named(nameFormat));
    }

    /**
     * One worker: tasks run one at a time in the order given.
     */
    public static ExecutorService newNamedExecutor(String nameFormat) {
        return Executors.newSingleThreadExecutor(named(nameFormat));
    }

    public static ExecutorService create(int threads, String nameFormat) {
        return Executors.newFixedThreadPool(threads, named(nameFormat));
    }

    public static ExecutorService createNamedPool(int threads, String nameFormat) {
        return create(threads, nameFormat);
    }
}
