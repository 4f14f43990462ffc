package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * 状态监听
 *
 */

public interface StateListener {

    /**
     * 状态回调
     *
     * @param newState 对应state的值
     */
    void onStateChanged(int newState);
}
