package com.galvonex.portal.js.operation;

/**
 * Host hook used by the show and hide header operations, always on the UI thread.
 */
public interface HeaderVisibilityCallback  {

    /**
     * 设置顶端是否显示工作台按钮
     *
     * @param show 是否显示
     */
    void setHeaderVisible(boolean show);
}
