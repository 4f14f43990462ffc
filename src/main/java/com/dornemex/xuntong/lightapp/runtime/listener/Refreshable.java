package com.dornemex.xuntong.lightapp.runtime.listener;

/**
 * 可刷新页面
 */
public interface Refreshable {
    /**
     * 刷新
     */
    void refresh();
}
