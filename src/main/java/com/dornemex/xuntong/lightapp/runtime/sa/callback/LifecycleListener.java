/*
 * Host-side callback invoked on page resume and pause events.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 页面生命周期回调
 *
 */

public interface LifecycleListener {

	void onResume();

	void onPause();
}
