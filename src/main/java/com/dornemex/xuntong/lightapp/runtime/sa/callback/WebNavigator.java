package com.dornemex.xuntong.lightapp.runtime.sa.callback;

/**
 * Webview的导航操作接口
 *
 */

public interface WebNavigator {

    /**
     * 清除Webview历史
     */
    void clearHistory();

    /**
     * 是否可以回退或者正向操作
     *
     * @param step
     * @return
     */
    boolean canGoBackOrForward(int step);

    /**
     * 后退或前进,如果是后退step为负数
     *
     * @param step
     */
    void goBackOrForward(int step);

    /**
     * 刷新
     */
    void reload();
}
