package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * Native实现屏幕常亮
 *
 */

public interface ScreenAwakeController {

	/**
	 * 设置屏幕常亮
	 *
	 * @param isKeep
	 */
	void setScreenAwake(boolean isKeep);

}
