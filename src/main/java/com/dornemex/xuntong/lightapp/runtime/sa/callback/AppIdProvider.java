/*
 * Callback through which the runtime obtains the current app id.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 获取应用Id
 *
 */
public interface AppIdProvider {

	String getAppId();
}
