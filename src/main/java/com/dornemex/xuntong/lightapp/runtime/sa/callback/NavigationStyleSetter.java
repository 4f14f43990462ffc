/*
 * Callback applying a navigation style given as an integer code.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 设置导航样式
 *
 */

public interface NavigationStyleSetter {

	void setStyle(int style);

}
