/*
 * Callback supplying application information through a single app-id getter.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 获取应用信息
 *
 */
public interface AppInfoProvider {
	String getAppId();
}
