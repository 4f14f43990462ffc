package com.galvonex.chatfile.callback;

/**
 * 描述：Refresh回调接口
 */
public interface FileRefreshListener {

    /**
     * Callback method to be invoked when the list or grid has been pulled to
     * bottom.
     */
    void onLoadMore();

    /**
     * Callback method to be invoked when the list or grid has been pulled to
     * refresh.
     */
    void onRefresh();

}
