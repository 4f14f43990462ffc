/*
 * Receives whether a collection start attempt succeeded or failed.
 */
package com.melvarex.x.collect2;

public interface CollectCallback {
    void onDone(boolean success);
}
