/*
 * Callback invoked when the JavaScript side reports it is ready.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * JS 准备就绪回调
 *
 */

public interface ReadyListener {

	void onReady();
}
