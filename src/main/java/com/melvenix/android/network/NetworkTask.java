package com.melvenix.android.network;

/**
 * The name part of the code uses for {@link BackgroundTask} (run work off the main thread,
 * cancel it by id); there is one class, this name only reaches its static members and
 * callback types.
 */
public class NetworkTask extends BackgroundTask {
    private NetworkTask() {
    }
}
