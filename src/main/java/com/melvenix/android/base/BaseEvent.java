package com.melvenix.android.base;

/**
 * A presenter: start() is called when its screen is ready.
 */
public interface BaseEvent {
    void start();
}
