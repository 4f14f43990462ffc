package com.dornemex.xuntong.lightapp.runtime.listener;

/**
 * 可padding页面
 */
public interface Paddable {

    /**
     * 上边padding
     */
    public int getPaddingTop();
}
