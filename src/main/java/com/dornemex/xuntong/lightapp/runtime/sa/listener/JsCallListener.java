package com.dornemex.xuntong.lightapp.runtime.sa.listener;

/**
 * Told of every result sent back to the page.
 */
public interface JsCallListener {

    void onCallback(String methodName, String callbackId, String data);
}
