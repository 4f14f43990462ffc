/*
 * Receives the integer message id that Dispatcher2 routes to the callback registered for a key.
 */
package com.melvarex.x.thread;

public interface MessageCallback {
    void onMessage(int eventId);
}
