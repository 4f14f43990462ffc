/*
 * Hooks that a LooperThread calls on its own thread when its looper starts and after it stops.
 */
package com.melvarex.x.thread;

public interface LooperListener {
    void onPrepared();
    void onQuit();
}
