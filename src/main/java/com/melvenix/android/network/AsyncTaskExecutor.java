package com.melvenix.android.network;

/**
 * The name part of the code uses for {@link BackgroundTask}.
 */
public class AsyncTaskExecutor extends BackgroundTask {
    private AsyncTaskExecutor() {
    }
}
